/*
 * Receives the outcome of a refresh: call with the data, or onError.
 */
package io.cynoto.data.loader;

public interface RefreshCallback<T> {

    void call(T obj);

    void onError();

}
