/*
 * Single entry point for encrypting and decrypting byte arrays; it switches on cipherType and
 * calls AesUtil's default-key methods.
 */
package cn.com.qualezo.sdk.base.util;

public class CipherHelper {

    /**
     * Private and never changed in this class, so the AES branch is the one taken.
     */
    private static CipherType cipherType = CipherType.AES;

    /*
     * 加密。
     */
    public static byte[] encrypt(byte[] data) {
        byte[] ret = null;
        switch (cipherType) {
            // The AZIP case does nothing, so for it the method returns null.
            case AZIP:
                break;
            case AES:
                ret = AesUtil.encryptWithDefaultKey(data);
                break;
        }
        // Null also comes back when AesUtil fails, so callers must check for it.
        return ret;
    }

    /*
     * 解密。
     */
    public static byte[] decrypt(byte[] data) {
        byte[] ret = null;
        switch (cipherType) {
            case AZIP:
                break;
            case AES:
                ret = AesUtil.decryptWithDefaultKey(data);
                break;
        }
        return ret;
    }
}
