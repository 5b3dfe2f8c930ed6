package com.elderix.sdk.util;

import android.util.Log;

/**
 * The SDK's log. Every message goes to android.util.Log under one tag, and only when its level is
 * at or above the current level. The level starts at OFF; SdkFacade sets it at init.
 */
public class Logger {
    private static final String TAG = "ElderixSdk";

    /**
     * From most to least verbose. VL logs everything and OFF logs nothing.
     */
    public enum Level {
        VL(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR), OFF(Integer.MAX_VALUE);

        final int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }

    private static volatile Level level = Level.OFF;
    private static volatile boolean withThread = false;

    /**
     * withThread adds the calling thread's name to each message.
     */
    public static void setLevel(Level newLevel, boolean withThread) {
        Logger.level = newLevel == null ? Level.OFF : newLevel;
        Logger.withThread = withThread;
    }


    private static boolean enabled(Level msgLevel) {
        return msgLevel.priority >= level.priority;
    }

    private static String format(String fmt, Object... args) {
        if (fmt == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (Exception e) {
            return fmt;
        }
    }

    private static boolean isFormatOnly(String tag, Object[] args) {
        return (args == null || args.length == 0) && tag != null && tag.indexOf('%') >= 0;
    }

    private static void write(Level msgLevel, String tag, String msg) {
        if (!enabled(msgLevel)) {
            return;
        }
        if (withThread) {
            msg = "[" + Thread.currentThread().getName() + "] " + msg;
        }
        String logTag = tag == null || tag.length() == 0 ? TAG : TAG + "/" + tag;
        Log.println(msgLevel == Level.OFF ? Log.ERROR : msgLevel.priority, logTag, msg);
    }

    private static void write(Level msgLevel, Throwable t) {
        if (enabled(msgLevel)) {
            Log.println(msgLevel.priority, TAG, Log.getStackTraceString(t));
        }
    }

    // verbose

    public static void log(String msg) {
        write(Level.VL, null, msg);
    }

    public static void log(String fmt, Object... args) {
        write(Level.VL, null, format(fmt, args));
    }

    /**
     * A call like log("format %s", value) with a String value also lands here; it is then logged
     * as the format applied to that value.
     */
    public static void log(String tag, String fmt, Object... args) {
        if (isFormatOnly(tag, args)) {
            write(Level.VL, null, format(tag, fmt));
        } else {
            write(Level.VL, tag, format(fmt, args));
        }
    }

    public static void log(Throwable t) {
        write(Level.VL, t);
    }

    public static void print(String msg) {
        write(Level.VL, null, msg);
    }

    public static void printf(String fmt, Object... args) {
        write(Level.VL, null, format(fmt, args));
    }

    public static void logMessage(String msg) {
        write(Level.VL, null, msg);
    }

    // debug

    public static void debug(String msg) {
        write(Level.DEBUG, null, msg);
    }

    public static void debug(String fmt, Object... args) {
        write(Level.DEBUG, null, format(fmt, args));
    }

    public static void debug(String tag, String fmt, Object... args) {
        if (isFormatOnly(tag, args)) {
            write(Level.DEBUG, null, format(tag, fmt));
        } else {
            write(Level.DEBUG, tag, format(fmt, args));
        }
    }

    public static void logDebug(String msg) {
        write(Level.DEBUG, null, msg);
    }

    // info

    public static void info(String fmt, Object... args) {
        write(Level.INFO, null, format(fmt, args));
    }

    public static void logInfo(String tag, String fmt, Object... args) {
        write(Level.INFO, tag, format(fmt, args));
    }

    // warn

    public static void warn(String fmt, Object... args) {
        write(Level.WARN, null, format(fmt, args));
    }

    // error

    public static void error(Throwable t) {
        write(Level.ERROR, t);
    }

    public static void logError(Throwable t) {
        write(Level.ERROR, t);
    }

    public static void logException(Throwable t) {
        write(Level.ERROR, t);
    }
}
