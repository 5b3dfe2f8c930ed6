package com.lanvezo.app.w;

/**
 * native 方法 a_2.d() 返回的结果对象
 */
public class b {
    /**
     * Fields the native side leaves unset read as 0 and null.
     */
    public int status;
    public String content;
}
