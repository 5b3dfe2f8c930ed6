/*
 * Refreshes the index list by calling the index-list API with no parameters. On success it caches
 * the JSON response text through a file strategy named "IndexListItem", then passes the same text
 * to the optional callback.
 */
package io.cynoto.data.loader.impl.ui;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.impl.AbstractDataLoader;
import io.cynoto.data.loader.strategy.FileStrategy;

import org.json.JSONObject;

public class IndexListLoader extends AbstractDataLoader<String>{

    public IndexListLoader(){
        super(new FileStrategy<String>("IndexListItem",String.class));
    }

    @Override
    public void refresh(final RefreshCallback<String> callback) {
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_INDEX_LISTITEM,null,new SilentCallback<JSONObject>() {

            @Override
            public void call(CallResult<JSONObject> result) {
                // A failed call does nothing: the cache keeps its earlier content and the callback
                // is never called, so callers get no signal of the failure.
                if(result.isSuccess()){
                    JSONObject val = result.getObj();
                    String valString = val.toString();
                    strategy.save(valString);
                    if(callback!=null){
                        callback.call(valString);
                    }
                }
            }
        });
    }
}
