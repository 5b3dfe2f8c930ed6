/*
 * String helpers: an uppercase hex MD5 digest and UTF-8 URL encoding.
 */
package com.lanvezo.app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class TextCodec {
    private static String hexDigits = "0123456789ABCDEF";

    public static String md5(String src) {
        String ret = null;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that encoding.
            messagedigest.update(src.getBytes());
            byte[] digest = messagedigest.digest();

            StringBuilder result = new StringBuilder();
            String hex = "";
            for (int i = 0; i < digest.length; ++i) {
                // Masking with 0xFF turns the signed byte into a value from 0 to 255. A one-digit
                // result gets a leading zero, so each byte gives exactly two characters and the
                // digest gives 32. For example, byte -1 gives "FF" and byte 10 gives "0A".
                hex = Integer.toHexString(0xFF & (int) digest[i]);
                if (hex.length() == 1) {
                    result.append('0');
                }

                result.append(hex.toUpperCase());
            }

            ret = result.toString();
        } catch (NoSuchAlgorithmException e) {
            // When MD5 is unavailable, the result is the decimal String.hashCode, which differs in
            // format and length from the hex digest.
            ret = String.valueOf(src.hashCode());
        }

        return ret;
    }

    public static String urlEncode(String content) {
        String result = "";

        try {
            // URLEncoder turns spaces into "+" and percent-encodes every other byte outside
            // letters, digits and a few marks; the result stays empty only if UTF-8 is
            // unsupported.
            result = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {}

        return result;
    }
}
