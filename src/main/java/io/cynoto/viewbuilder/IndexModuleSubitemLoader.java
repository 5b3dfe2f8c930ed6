/*
 * Loader for one module's items, keyed by module id. The cache file name is
 * "index_module_subitem_" plus the id (id 12 uses index_module_subitem_12), so each module caches
 * separately from the others.
 */
package io.cynoto.viewbuilder;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.impl.AbstractDataLoader;
import io.cynoto.data.loader.strategy.FileStrategy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IndexModuleSubitemLoader extends AbstractDataLoader<String> {

    int id;

    public IndexModuleSubitemLoader(int id) {
        super(new FileStrategy<String>("index_module_subitem_" + id, String.class));
        this.id = id;
    }

    @Override
    public void refresh(final RefreshCallback<String> callback) {

        // The id is sent as the only request parameter. On success the response is saved to this
        // module's file and passed to the callback; on failure no callback is made.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_MODULE_SUBITEM_DATA, param, new SilentCallback<JSONObject>() {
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
