package com.elderix.sdk.util;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Small string and file-name helpers.
 */
public class CollectionUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, or null for null input.
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * A new random request token.
     */
    public static String newToken() {
        return UUID.randomUUID().toString();
    }

    /**
     * The extension without the dot ("a/b.jpg" gives "jpg"), or "" when there is none.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1) : "";
    }

    /**
     * The file name without directory and extension ("a/b.jpg" gives "b").
     */
    public static String getFileBaseName(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
