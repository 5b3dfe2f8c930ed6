package io.cynoto.data.loader.impl;

import com.google.gson.reflect.TypeToken;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.Ad;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.strategy.FileStrategy;

import java.util.List;

/**
 * Loads the static ads (GET /ad_static/update) and caches them in the file "ad_list".
 */
public class AdLoader extends AbstractDataLoader<List<Ad>> {

	public AdLoader() {
		super(new FileStrategy<List<Ad>>("ad_list", new TypeToken<List<Ad>>() {
		}.getType()));
	}

	@Override
	public void refresh(final RefreshCallback<List<Ad>> callback) {
		ApiGlobal.executeSilentApi(ApiType.TYPE_GET_AD, null, new SilentCallback<Ad>() {

			@Override
			public void call(CallResult<Ad> result) {
				// On failure the stored list stays and the callback gets onError.
				if (result.isSuccess()) {
					List<Ad> list = result.getObjList();
					strategy.save(list);
					if (callback != null) {
						callback.call(list);
					}
				} else if (callback != null) {
					callback.onError();
				}
			}
		});
	}

}
