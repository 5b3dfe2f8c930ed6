/*
 * Loader for the home module list, cached in a file named index_module. refresh asks the server
 * silently and stores each successful response as JSON text before passing it to the callback.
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

public class IndexModuleLoader extends AbstractDataLoader<String> {

    public IndexModuleLoader() {
        super(new FileStrategy<String>("index_module", String.class));
    }

    @Override
    public void refresh(final RefreshCallback<String> callback) {
        // A failed result saves nothing, and neither call nor onError of the callback is invoked.
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_INDEX_MODULE, null, new SilentCallback<JSONObject>() {
            @Override
            public void call(CallResult<JSONObject> result) {
                if (result.isSuccess()) {
                    JSONObject val = result.getObj();
                    String valString = val.toString();
                    /** 请求成功后，保存响应的数据信息 **/
                    strategy.save(valString);
                    if (callback != null) {
                        callback.call(valString);
                    }
                }

            }
        });

    }

}
