package com.lanvezo.app.w;

/**
 * JNI 桥接
 */
public class a_2 {

    /**
     * Calling any method before its native library loads throws UnsatisfiedLinkError.
     */
    public static native int b(String url, String token);
    public static native String c();
    public static native b d(int command, String params, String session);
    public static native void e();
    public static native String f();

}
