package com.elderix.sdk.util;

import android.os.Bundle;
import android.util.Log;

import com.elderix.sdk.cache.EventDispatcher;

/**
 * Reports an unexpected error: it is logged and broadcast as an SDK_ERROR event with the
 * message and stack trace.
 */
public class ErrorLog {
    public static void report(EventDispatcher dispatcher, Throwable t) {
        if (t == null) {
            return;
        }
        Logger.error(t);
        if (dispatcher != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", EventDispatcher.EventType.SDK_ERROR.ordinal());
            bundle.putString("message", String.valueOf(t.getMessage()));
            bundle.putString("stack", Log.getStackTraceString(t));
            dispatcher.dispatch(bundle);
        }
    }

    public static void log(EventDispatcher dispatcher, Throwable t) {
        report(dispatcher, t);
    }
}
