/*
 * Formats throwables into readable text and writes that text, or plain strings, to the Android
 * log, using the "error" tag when no tag is given. error(Throwable) lists the message, the cause
 * and each stack frame as "Class.method in line", then logs the text at error level. getErrorMsg
 * builds a fuller text and returns it instead of logging it.
 */
package io.cynoto.utils;

import android.util.Log;

public class ErrorUtils {

    private static final String DEFAULT_TAG = "error";

    private ErrorUtils() {
    }

    public static void error(Throwable ex) {
        error(DEFAULT_TAG, ex);
    }

    /**
     * Only the top-level stack is listed. The cause is printed through its toString, and a null
     * message or cause appears as "null".
     */
    public static void error(String tag, Throwable ex) {
        StackTraceElement[] elements = ex.getStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append("error message:").append(ex.getMessage()).append("\n");
        sb.append("caused by:").append(ex.getCause()).append("\n");
        for (StackTraceElement element : elements) {
            sb.append(element.getClassName()).append(".").append(element.getMethodName())
                    .append(" in ").append(element.getLineNumber()).append("\n");
        }
        error(tag, sb.toString());
    }

    /**
     * Includes the throwable's own toString, its tab-indented frames, and one level of cause with
     * that cause's frames. Deeper causes are not walked.
     */
    public static String getErrorMsg(Throwable ex) {
        StackTraceElement[] elements = ex.getStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append("caused by:").append(ex).append("\n");
        for (StackTraceElement element : elements) {
            sb.append("\t").append(element.getClassName()).append(".").append(element.getMethodName())
                    .append(" in ").append(element.getLineNumber()).append("\n");
        }
        if (ex.getCause() != null) {
            elements = ex.getCause().getStackTrace();
            sb.append("caused by:").append(ex.getCause()).append("\n");
            for (StackTraceElement element : elements) {
                sb.append("\t").append(element.getClassName()).append(".").append(element.getMethodName())
                        .append(" in ").append(element.getLineNumber()).append("\n");
            }
        }
        return sb.toString();
    }

    public static void error(String str) {
        error(DEFAULT_TAG, str);
    }

    public static void error(String tag, String str) {
        Log.e(tag, str);
    }

    /**
     * Logs at debug level, unlike the error methods.
     */
    public static void print(String tag, String str) {
        Log.d(tag, str);
    }

}
