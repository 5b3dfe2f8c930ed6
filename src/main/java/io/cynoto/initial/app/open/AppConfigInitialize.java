/*
 * Restores the app configuration saved as JSON in shared preferences and installs it in Global as
 * an app-open step.
 */
package io.cynoto.initial.app.open;

import android.text.TextUtils;

import io.cynoto.bean.AppConfig;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.third.gson.Builder;
import io.cynoto.utils.SharedPreferencesUtils;

public class AppConfigInitialize implements OpenAppInitialize {

    @Override
    public void initialize() {
        String jsonStr = SharedPreferencesUtils.getValue(SharedPreferencesKeys.APP_CONFIG.getValue());
        // Parsing is skipped when nothing is stored; a parse failure is printed and leaves the
        // global config as it was.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                AppConfig appConfig = Builder.DEFAULT.getDefaultInstance().fromJson(jsonStr, AppConfig.class);
                Global.setAppConfig(appConfig);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
