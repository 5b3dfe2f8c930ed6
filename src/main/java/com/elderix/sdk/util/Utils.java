package com.elderix.sdk.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON and string helpers of the click handlers.
 */
public class Utils {
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * The strings of json[key]: an array gives its items, a single string gives one item, and
     * anything else gives null.
     */
    public static String[] getStringArray(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            String[] result = new String[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = array.optString(i);
            }
            return result;
        }
        Object value = json.opt(key);
        return value instanceof String ? new String[]{(String) value} : null;
    }
}
