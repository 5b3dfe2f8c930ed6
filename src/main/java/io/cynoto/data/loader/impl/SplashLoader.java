/*
 * Caches a splash string in shared preferences and refreshes it with a silent API call. getData
 * reads the cache. refresh overwrites the cache on success and then hands the new value to the
 * optional callback.
 */
package io.cynoto.data.loader.impl;

import android.text.TextUtils;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.strategy.SharedPreferencedStrategy;

public class SplashLoader extends AbstractDataLoader<String>{

	public SplashLoader() {
		super(new SharedPreferencedStrategy<String>(SharedPreferencesKeys.SPLASH.getValue(), String.class));
	}

	@Override
	public String getData() {
		String val=strategy.load();
		// An empty stored string is returned as null, so callers only need to test for null.
		if(TextUtils.isEmpty(val)){
			val=null;
		}
		return val;
	}

	@Override
	public void refresh(final RefreshCallback<String> callback) {
		ApiGlobal.executeSilentApi(ApiType.TYPE_GET_SPALSH, null,new SilentCallback<String>() {
			
			@Override
			public void call(CallResult<String> result) {
				// On failure nothing is saved and the callback is not called.
				if(result.isSuccess()){
					String val=result.getObj();
					strategy.save(val);
					
					if(callback!=null){
						callback.call(val);
					}
				}
				
			}
		});
	}

}
