package io.cynoto.data.loader.impl;

import com.google.gson.reflect.TypeToken;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.HomeAd;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.strategy.FileStrategy;

import java.util.List;

/**
 * Loads the home screen ads (GET /ad) and caches them in the file "home_ad_list".
 */
public class HomeAdLoader extends AbstractDataLoader<List<HomeAd>> {

	public HomeAdLoader() {
		super(new FileStrategy<List<HomeAd>>("home_ad_list", new TypeToken<List<HomeAd>>() {
		}.getType()));
	}

	@Override
	public void refresh(final RefreshCallback<List<HomeAd>> callback) {
		ApiGlobal.executeSilentApi(ApiType.TYPE_GET_HOME_AD, null, new SilentCallback<HomeAd>() {

			@Override
			public void call(CallResult<HomeAd> result) {
				// On failure the stored list stays and the callback gets onError.
				if (result.isSuccess()) {
					List<HomeAd> list = result.getObjList();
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
