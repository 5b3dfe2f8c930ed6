/*
 * Lists the cipher choices that CipherHelper switches on.
 */
package cn.com.qualezo.sdk.base.util;

//加密类型  AZIP、AES
public enum CipherType {
    AZIP,
    AES
    ;
    private CipherType() {
    }
}
