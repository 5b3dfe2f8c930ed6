/*
 * Declares a single-method contract that maps one URL string to another.
 */
package io.cynoto.utils;

public interface URLStrategy {

	public String getUrl(String url);

}
