/*
 * Declares one operation that turns a value of type T into a JSONObject.
 */
package io.cynoto.third.viewbuilder.convert;

import org.json.JSONObject;

public interface Convert<T> {

	public abstract JSONObject convert(T data);

}
