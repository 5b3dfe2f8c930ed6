/*
 * Fetches the full app config through a silent API call. On success the returned AppConfig becomes
 * the in-memory Global config and is also serialized to JSON and stored in shared preferences
 * under APP_CONFIG. On failure nothing changes and nothing is reported.
 */
package io.cynoto.utils;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.AppConfig;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.third.gson.Builder;

public class AppConfigUtils {

	public static void init(){
		
		ApiGlobal.executeSilentApi(ApiType.TYPE_GET_APP_CONFIG_FULL,null, new SilentCallback<AppConfig>() {
			@Override
			public void call(CallResult<AppConfig> result) {
				if(result.isSuccess()){
					L.s("AppConfigUtils.result.getObj()"+result.getObj().toString());
					Global.setAppConfig(result.getObj());
					String jsonStr = Builder.DEFAULT
							.getDefaultInstance().toJson(result.getObj())
							.toString();
					SharedPreferencesUtils.setKeyValue(
							SharedPreferencesKeys.APP_CONFIG.getValue(), jsonStr);
				}
			}
		});
	}
}
