/*
 * Checks where Global.initEnv takes the app config from. With the AppServer preference file
 * cleared, it copies the json/new_app_config.json asset into KEY_APP_CONFIG. With a string already
 * stored there, it builds the config from that string instead.
 */
package io.cynoto.global;

import android.content.Context;
import android.content.SharedPreferences;

import io.cynoto.TestCynoToApp;
import io.cynoto.utils.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;

/** The order Global.initEnv loads the app config in: the asset on the first start, the preference after it. */
@RunWith(RobolectricTestRunner.class)
public class GlobalTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(AppServer.PREFERENCES, Context.MODE_PRIVATE);

    /**
     * Runs even after a failed assertion, so later tests get the shared test server's address and
     * a freshly loaded config instead of what this test stored.
     */
    @After
    public void pointBack() {
        AppServer.pointApp(app, TestCynoToApp.appServer);
        Global.setAppConfig(null);
        Global.initEnv(app);
    }

    @Test
    public void theFirstStartReadsTheAssetAndLaterStartsThePreference() throws Exception {
        prefs.edit().clear().commit();
        Global.setAppConfig(null);
        Global.initEnv(app);
        String asset = FileUtils.inputStream2String(app.getAssets().open("json/new_app_config.json"));
        assertEquals(asset, prefs.getString(AppServer.KEY_APP_CONFIG, null));
        assertEquals("http://api.vendor.example", Global.getAppConfig().getApi());

        // The server's config, saved as RefreshAppConfig saves it, wins on the next start.
        String base = TestCynoToApp.appServer.baseUrl();
        // Only api and api_type differ from the asset, so the two assertions below pass only if
        // the stored string, not the asset, was read.
        JSONObject refreshed = new JSONObject(asset).put("api", base).put("api_type", 2);
        prefs.edit().putString(AppServer.KEY_APP_CONFIG, refreshed.toString()).commit();
        Global.setAppConfig(null);
        Global.initEnv(app);
        assertEquals(base, Global.getAppConfig().getApi());
        assertEquals(2, Global.getAppConfig().getApiType());
    }
}
