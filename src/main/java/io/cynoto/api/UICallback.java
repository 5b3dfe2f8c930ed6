/*
 * Single-method callback that receives the CallResult of a finished call.
 */
package io.cynoto.api;

public interface UICallback<T> {
    void call(CallResult<T> result);
}
