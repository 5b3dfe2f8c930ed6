/*
 * Installs a connected Wi-Fi NetworkInfo as the active network of the Robolectric
 * ConnectivityManager, so code under test sees Wi-Fi.
 */
package cn.com.qualezo.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** A connected Wi-Fi network as a device reports it (an empty subtype name, not null). */
public class TestNetwork {
    public static void wifi(Context context) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow factory takes no names, so the type and subtype names are written into the
        // private fields by reflection.
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        ReflectionHelpers.setField(info, "mSubtypeName", "");
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }
}
