/*
 * Holds the application context of the service process so code there can reach it, and the
 * ActivityManager, without being passed a Context.
 */
package io.cynoto.service;

import android.app.ActivityManager;
import android.content.Context;

/**
 * State shared inside the service process (":monitorservice"), set by CynoToService.
 */
public class ServiceGlobal {

    private static volatile Context sContext;

    private ServiceGlobal() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static ActivityManager getActivityManger() {
        // init must have run first; until then sContext is null.
        return (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
