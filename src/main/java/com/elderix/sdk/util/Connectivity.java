package com.elderix.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.elderix.sdk.net.NetworkUtil;

/**
 * Static view of the device's network and screen. The application context is taken from init
 * (DeviceInfoProvider calls it when first created); before that it is looked up from the running
 * application.
 */
public class Connectivity {
    private static Context appContext = null;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static Context context() {
        if (appContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    appContext = (Context) app;
                }
            } catch (Exception e) {
                ;
            }
        }
        return appContext;
    }

    /**
     * The active network's ConnectivityManager type, or -1 when not connected.
     */
    public static int getNetworkType() {
        return NetworkUtil.getNetworkType(context());
    }

    public static int currentType() {
        return getNetworkType();
    }

    public static boolean isWifi() {
        return getNetworkType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isDisabled() {
        return !NetworkUtil.isConnected(getNetworkType());
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static boolean isTablet() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
