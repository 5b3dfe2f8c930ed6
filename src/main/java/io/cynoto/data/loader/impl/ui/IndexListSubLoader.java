/*
 * Refreshes one index sub-list, chosen by id, through the sub-list API and keeps only the title of
 * the first sub item. That title is cached in a file strategy named per id and passed to the
 * optional callback. Failed calls, empty results and exceptions produce no result, only a log line
 * for exceptions.
 */
package io.cynoto.data.loader.impl.ui;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.IndexListSub;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.impl.AbstractDataLoader;
import io.cynoto.data.loader.strategy.FileStrategy;
import io.cynoto.third.gson.Builder;
import io.cynoto.utils.L;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexListSubLoader extends AbstractDataLoader<String>{

    private int id;
    
    public IndexListSubLoader(int id){
        // The id is part of the cache name, so id 7 uses "IndexListSubItem7" and each sub-list
        // keeps its own cache.
        super(new FileStrategy<String>("IndexListSubItem"+id,String.class));
        this.id = id;
    }

    @Override
    public void refresh(final RefreshCallback<String> callback) {
        Map<String ,Object> param = new HashMap<String ,Object>();
        // The id travels as the request parameter "id", matching the sub-list this loader caches.
        param.put("id",id);
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_INDEX_LISTSUB,param,new SilentCallback<JSONObject>() {

            @Override
            public void call(CallResult<JSONObject> result) {
                if(result.isSuccess()){
                    try {
                        JSONArray jsonArray = result.getObj().getJSONArray("subitems");
                        Gson gson = Builder.DEFAULT.getDefaultInstance();
                        // The anonymous TypeToken subclass carries the generic List<IndexListSub>
                        // type at runtime, so Gson builds IndexListSub elements rather than
                        // untyped maps.
                        List<IndexListSub> subLists = gson.fromJson(jsonArray.toString(),
                                new TypeToken<List<IndexListSub>>() {
                                }.getType());
                        // A null or empty list, or an empty first title, returns early and leaves
                        // both the cache and the callback untouched.
                        if(subLists==null||subLists.size()==0){
                            return;
                        }
                        String subTitle = subLists.get(0).getTitle();
                        if(TextUtils.isEmpty(subTitle)){
                            return;
                        }
                        strategy.save(subTitle);
                        if(callback!=null){
                            callback.call(subTitle);
                        }
                    } catch (Exception e) {
                        // A missing "subitems" key or item data that cannot be parsed ends up
                        // here; it is only logged, and the callback is not called.
                        L.e("IndexListSubLoader e="+e.toString());
                    }

                }
            }
        });
    }
}
