package com.lanvezo.app.api;

/**
 * native 方法 NativeBridge.request() 返回的结果对象
 */
public class NativeResult {
    /**
     * Fields the native side leaves unset read as 0 and null.
     */
    public int status;
    public String content;
}
