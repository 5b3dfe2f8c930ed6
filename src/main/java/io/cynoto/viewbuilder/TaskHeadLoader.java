/*
 * Loads the task head data: refresh fetches it through a silent API call with no parameters. The
 * JSON text is stored through a FileStrategy keyed "task_head" and then passed to the optional
 * callback.
 */
package io.cynoto.viewbuilder;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.impl.AbstractDataLoader;
import io.cynoto.data.loader.strategy.FileStrategy;

import org.json.JSONObject;

public class TaskHeadLoader extends AbstractDataLoader<String> {
    public TaskHeadLoader() {
        super(new FileStrategy<String>("task_head", String.class));
    }

    @Override
    public void refresh(final RefreshCallback<String> callback) {
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_TASK_HEAD,
                null, new SilentCallback<JSONObject>() {
                    @Override
                    public void call(CallResult<JSONObject> result) {
                        // On a failed call nothing is stored and the callback never runs, so
                        // callers get no signal that the refresh failed.
                        if (result.isSuccess()) {
                            JSONObject val = result.getObj();
                            String valString = val.toString();
                            strategy.save(valString);
                            if (callback != null) {
                                callback.call(valString);
                            }
                        }
                    }
                });
    }
}
