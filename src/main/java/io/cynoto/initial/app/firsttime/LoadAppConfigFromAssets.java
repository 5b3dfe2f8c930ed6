/*
 * Copies the bundled app-config JSON asset into shared preferences under the APP_CONFIG key, then
 * parses that same text into an AppConfig and sets it on Global. If the asset can't be opened, the
 * IOException is reported and neither preferences nor Global is updated.
 */
package io.cynoto.initial.app.firsttime;

import io.cynoto.bean.AppConfig;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.third.gson.Builder;
import io.cynoto.utils.ErrorUtils;
import io.cynoto.utils.FileUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.io.InputStream;

public class LoadAppConfigFromAssets implements FirstTimeInitialize{
    private static String DEFAULT_APP_JSON = "json/new_app_config.json";
    public static final boolean isTestMode = false;
    @Override
    public void initialize() {
        try {
            DEFAULT_APP_JSON = "json/new_app_config.json";
            InputStream is = Global.getContext().getAssets().open(DEFAULT_APP_JSON);
            String jsonStr = FileUtils.inputStream2String(is);
            L.s("LoadAppConfigFromAssets.jsonStr:"+jsonStr);
            // The raw text is saved before parsing, so preferences hold the asset JSON exactly as
            // read.
            SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.APP_CONFIG.getValue(), jsonStr);
            AppConfig appConfig = Builder.DEFAULT.getDefaultInstance().fromJson(jsonStr, AppConfig.class);
            Global.setAppConfig(appConfig);
        } catch (IOException e) {
            ErrorUtils.error("open asset json error", e);
        }
    }

}
