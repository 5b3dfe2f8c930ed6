/*
 * Null-safe string helpers: integer parsing with a fallback, joining of any objects, and emptiness
 * checks for strings and collections; parseIntOrDefault relies on isEmptyString.
 */
package cn.com.qualezo.sdk.base.util;

import java.util.Collection;

/**
 * 字符串工具类
 */
public class StringUtil {

    public static int parseIntOrDefault(String string, int defaultNum) {
        int ret = defaultNum;
        try {
            // Null or "" returns defaultNum without trying to parse.
            if (!isEmptyString(string)) {
                // Any parse failure also returns the default, for example "abc", " 7" with a
                // leading space, or "3000000000", which is past the int range.
                ret = Integer.valueOf(string);
            }
        } catch (final Exception e) {
        }
        return ret;
    }

    public static String concat(Object... objects) {
        String sRet;
        // A null array or no arguments gives "".
        if (objects == null || objects.length == 0) {
            sRet = "";
        } else {
            StringBuffer buff = new StringBuffer();
            for (int i = 0; i < objects.length; i++) {
                // Each element goes through String.valueOf, so concat("a", 1, null) gives
                // "a1null".
                buff.append(objects[i]);
            }
            sRet = buff.toString();
        }
        return sRet;
    }

    public static boolean isEmptyString(final String sInput) {
        // Only null and zero length count as empty; "  " is not empty.
        return (null == sInput || 0 == sInput.length());
    }

    public static boolean isEmptyCollection(Collection s) {
        return (null == s || s.isEmpty());
    }
}
