package com.elderix.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks. A network type is a ConnectivityManager type (TYPE_MOBILE 0, TYPE_WIFI 1,
 * ...) or -1 when there is no active connection.
 */
public class NetworkUtil {
    public static final int TYPE_NONE = -1;

    public static boolean isConnected(int networkType) {
        return networkType != TYPE_NONE;
    }

    public static boolean isNetworkReady(Context context) {
        return isConnected(getNetworkType(context));
    }

    public static int getNetworkType(Context context) {
        if (context == null) {
            return TYPE_NONE;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() ? info.getType() : TYPE_NONE;
        } catch (SecurityException e) {
            // Without ACCESS_NETWORK_STATE the state is unknown.
            return TYPE_NONE;
        }
    }
}
