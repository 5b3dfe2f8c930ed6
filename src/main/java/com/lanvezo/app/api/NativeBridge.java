/*
 * Declares static JNI entry points whose bodies live in native code; this class holds no Java
 * logic or state.
 */
package com.lanvezo.app.api;

/**
 * JNI 桥接
 */
public class NativeBridge {

    public static native int verify(String deviceKey, String baseUrl);
    public static native String fetchConfig();
    public static native NativeResult request(int command, String params, String body);
    public static native void init();
    public static native String getVersion();

}
