/*
 * Fetches the app configuration through a silent API call and, on success, installs it in Global
 * and saves it as JSON under the same preference key that AppConfigInitialize reads on the next
 * app open.
 */
package io.cynoto.initial.connected;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.AppConfig;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.third.gson.Builder;
import io.cynoto.utils.SharedPreferencesUtils;

public class RefreshAppConfig implements ConnectedInitialize {

    @Override
    public void initialize() {

        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_APP_CONFIG, null, new SilentCallback<AppConfig>() {
            @Override
            public void call(CallResult<AppConfig> result) {
            	
                // A failed call keeps both the current global config and the stored JSON.
                if (result.isSuccess()) {
                    Global.setAppConfig(result.getObj());
                    // Serializing the result lets the next launch restore it before any network
                    // call completes.
                    String jsonStr = Builder.DEFAULT.getDefaultInstance().toJson(result.getObj()).toString();
                    SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.APP_CONFIG.getValue(), jsonStr);
                }
            }
        });
    }

}
