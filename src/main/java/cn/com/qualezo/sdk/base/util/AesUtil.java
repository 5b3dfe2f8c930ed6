/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS7 padding. The public methods
 * pass the key through passThrough unchanged to aesEncrypt or aesDecrypt, catch every exception,
 * print its stack trace and return null, so callers see a failure only as a null result.
 */
package cn.com.qualezo.sdk.base.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Aes加密解密
 */
public class AesUtil {

    public static byte[] encryptWithDefaultKey(byte[] value) {
        return encrypt("".getBytes(), value);
    }

    public static byte[] encrypt(byte[] key, byte[] value) {
        byte[] out = null;
        try {
            // passThrough returns the same array it is given.
            out = passThrough(key);
            String keyStr = new String(out);
            out = aesEncrypt(out, value);
        } catch (Exception e) {
            e.printStackTrace();
            out = null;
        }
        return out;
    }

    public static byte[] decryptWithDefaultKey(byte[] value) {
        return decrypt("".getBytes(), value);
    }

    public static byte[] decrypt(byte[] key, byte[] value) {
        byte[] out = null;
        try {
            out = passThrough(key);
            // A wrong key usually fails the padding check with BadPaddingException, which yields
            // null.
            out = aesDecrypt(out, value);
        } catch (Exception e) {
            e.printStackTrace();
            out = null;
        }
        return out;
    }

    private static byte[] passThrough(byte[] key) {
        return key;
    }

    private static byte[] aesEncrypt(byte[] key, byte[] value)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // AES accepts only 16, 24 or 32 byte keys; any other length throws InvalidKeyException at
        // init, which becomes null.
        SecretKeySpec sk = new SecretKeySpec(key, "AES");
        // ECB uses no IV, so the key alone decrypts the data; padding rounds the output up to a
        // whole 16-byte block, so 20 bytes become 32 and 16 bytes also become 32.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, sk);
        value = cipher.doFinal(value);
        return value;
    }

    private static byte[] aesDecrypt(byte[] key, byte[] value)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec sk = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, sk);
        value = cipher.doFinal(value);
        return value;
    }
}
