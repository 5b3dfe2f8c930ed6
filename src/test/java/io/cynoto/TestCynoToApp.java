package io.cynoto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elderix.sdk.config.SdkConfig;
import com.lanvezo.app.util.AppConfig2;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import adserver.AdServer;
import appserver.AppServer;
import videoserver.VideoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as tests and the start runner run it (Robolectric uses Test + the manifest's application
 * class): before CynoToApp's own onCreate it starts the stand-in servers once per JVM, puts the
 * device on Wi-Fi and points the app's settings at the servers.
 */
public class TestCynoToApp extends CynoToApp {
    public static AppServer appServer;
    public static VideoServer videoServer;
    public static AdServer adServer;

    @Override
    public void onCreate() {
        try {
            if (appServer == null) {
                appServer = new AppServer();
                appServer.start();
                videoServer = new VideoServer();
                AppConfig2.baseUrl = videoServer.start();
                adServer = new AdServer();
                adServer.start();
                SdkConfig.CONFIG_URL = adServer.configUrl();
            }
            appServer.reset();
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(wifi).setExtraInfo("\"HiWiFi\"");
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as a device reports Wi-Fi (the Mplus SDK reads them)
            ReflectionHelpers.setField(wifi, "mSubtypeName", "");
            shadowOf(cm).setActiveNetworkInfo(wifi);
            AppServer.pointApp(this, appServer);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
