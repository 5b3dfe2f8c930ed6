/*
 * Receives a CallResult on the worker thread that SilentApi.call starts.
 */
package io.cynoto.api;

public interface SilentCallback<T> {
    void call(CallResult<T> result);
}
