/*
 * Runs an Api call on a new thread for fire-and-forget requests. The optional SilentCallback
 * receives the CallResult on that same background thread.
 */
package io.cynoto.api;

import java.util.HashMap;
import java.util.Map;

public abstract class SilentApi {
    public static <T> void call(final Api<T> api,
            final Map<String, Object> params, final SilentCallback<T> callback) {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // The copy is made inside run on the worker thread, so callers must not change
                // params after passing it; a null map stays null.
                Map<String, Object> tempMap = null;
                if (params != null) {
                    tempMap = new HashMap<String, Object>();
                    for (Object obj : params.keySet()) {
                        tempMap.put(String.valueOf(obj), params.get(obj));
                    }
                }
                CallResult<T> result = api.call(tempMap);
                if (callback != null) {
                    callback.call(result);
                }
            }
        }).start();
    }

    public static <T> void call(final Api<T> api, final Map<String, Object> params) {
        call(api, params, null);
    }
}
