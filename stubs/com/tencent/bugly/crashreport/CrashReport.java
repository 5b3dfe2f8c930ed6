package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Bugly crash-report SDK (not served by any registry): only initCrashReport. It
 * sends nothing; it keeps the app id and logs an uncaught exception before handing it on to the
 * handler that was installed before it.
 */
public class CrashReport {

    private static volatile String sAppId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        sAppId = appId;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Reporter) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Reporter(previous));
    }

    public static String getAppId() {
        return sAppId;
    }

    private static class Reporter implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Reporter(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Log.e("CrashReport", "crash in " + t.getName() + " (app " + sAppId + ")", e);
            if (previous != null) {
                previous.uncaughtException(t, e);
            }
        }
    }
}
