/*
 * Null-tolerant helpers around org.json. Getters return null, an empty string or a caller-supplied
 * default instead of throwing when the container is null, the key is missing, the value is JSON
 * null, the type does not match, or an index is out of range. The parse helpers return null for
 * empty or malformed text. The methods share no state.
 */
package io.cynoto.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtils {
    /**
     * Returns null in three cases: json is null, the key is missing (org.json get throws
     * JSONException, which is caught), or the value is JSON null.
     */
    public static Object get(JSONObject json, String key) {
        Object ret = null;
        try {
            if (json != null && json.get(key) != null && !json.isNull(key)) {
                ret = json.get(key);
            }
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * Any exception is swallowed, including a NullPointerException for a null json and a
     * JSONException for a NaN or infinite number, so a failed put leaves json unchanged without
     * notice.
     */
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for null or empty text, and also for malformed text, because the parse
     * exception is caught.
     */
    public static JSONObject strToJSONObject(String text) {
        JSONObject data = null;
        try {
            if (text == null || "".equals(text)) {
                return null;
            }
            data = new JSONObject(text);
        } catch (Exception e) {
        }
        return data;
    }

    public static JSONArray strToJSONArray(String text) {
        JSONArray data = null;
        try {
            if (text == null || "".equals(text)) {
                return null;
            }
            data = new JSONArray(text);
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Unlike the array overload, this returns "" rather than null when the key is missing or null.
     * org.json getString coerces non-strings, so the number 5 comes back as "5".
     */
    public static String getString(JSONObject json, String key) {
        String ret = "";
        try {
            if (json == null)
                return ret;
            if (json.get(key) == null)
                return ret;
            if (json.isNull(key))
                return ret;
            ret = json.getString(key);
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * Returns null as well when the value exists but is not an object, because getJSONObject
     * throws and the exception is caught.
     */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        JSONObject ret = null;
        try {
            if (json != null && json.getJSONObject(key) != null && !json.isNull(key)) {
                ret = json.getJSONObject(key);
            }
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * org.json getBoolean accepts a Boolean or the strings "true" and "false". Any other value
     * throws, and the default is returned.
     */
    public static boolean getBoolean(JSONObject json, String key, boolean defaultVal) {
        try {
            if (json == null || json.get(key) == null || json.isNull(key))
                return defaultVal;
            return json.getBoolean(key);
        } catch (JSONException e) {
            return defaultVal;
        }
    }

    /**
     * getInt coerces numbers and numeric strings. For example "12" gives 12 and 3.9 gives 3.
     * Non-numeric text falls back to defaultValue.
     */
    public static int getInt(JSONObject json, String key, int defaultValue) {
        try {
            if (json == null || json.get(key) == null || json.isNull(key)) {
                return defaultValue;
            }
            return json.getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    /**
     * The default is declared as int and widened to long on return, so a default outside the int
     * range cannot be passed.
     */
    public static long getLong(JSONObject json, String key, int defaultValue) {
        try {
            if (json == null) {
                return defaultValue;
            }
            if (json.get(key) == null) {
                return defaultValue;
            }
            if (json.isNull(key))
                return defaultValue;
            return json.getLong(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static long getLong(JSONObject json, String key) {
        return getLong(json, key, 0);
    }

    public static double getDouble(JSONObject json, String key, double defaultValue) {
        try {
            if (json == null || json.get(key) == null || json.isNull(key)) {
                return defaultValue;
            }
            return json.getDouble(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /**
     * Any failure gives null, including a top-level array whose cast to JSONObject throws
     * ClassCastException.
     */
    public static JSONObject toJSON(String jsonStr) {
        JSONObject json = null;
        try {
            json = (JSONObject) new JSONTokener(jsonStr).nextValue();
        } catch (Exception e) {
        }
        return json;
    }

    public static void remove(JSONObject json, String key) {
        try {
            json.remove(key);
        } catch (Exception e) {
        }
    }

    /**
     * json must not be null. Elements are added as stored, with no conversion, and the class
     * argument is never consulted. A wrong element type therefore surfaces only when the caller
     * reads it as T.
     */
    public static <T> List<T> jsonarray2List(JSONArray json,Class<T> t) {
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < json.length(); i++) {
            try {
                list.add((T) json.get(i));
            } catch (JSONException e) {
            }
        }
        return list;
    }

    /**
     * Returns null for a null object, a missing key, JSON null, or a value that is not an array.
     */
    public static JSONArray getJSONArray(JSONObject json, String key) {
        JSONArray jsonarray = null;
        try {
            if (json != null && json.get(key) != null && !json.isNull(key)) {
                jsonarray = json.getJSONArray(key);
            }
        } catch (JSONException e) {
        }
        return jsonarray;
    }

    /**
     * Bounds are checked before access, so an index of -1 or length() yields null instead of an
     * exception.
     */
    public static JSONObject getJSONObject(JSONArray json, int index) {
        try {
            if (json == null || index < 0) {
                return null;
            }
            if (index >= json.length()) {
                return null;
            }
            return json.getJSONObject(index);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null, not "", when the index is out of range.
     */
    public static String getString(JSONArray json, int index) {
        try {
            if (json == null || index < 0) {
                return null;
            }
            if (index >= json.length()) {
                return null;
            }
            return json.getString(index);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A negative or too-large index returns defaultValue, and so does a non-numeric element.
     */
    public static int getInt(JSONArray json, int index, int defaultValue) {
        try {
            if (json == null) {
                return defaultValue;
            }
            if (index < 0 || index >= json.length()) {
                return defaultValue;
            }
            return json.getInt(index);
        } catch (JSONException e) {
            return defaultValue;
        }

    }

    public static int getInt(JSONArray json, int index) {
        return getInt(json, index, 0);
    }

    /**
     * Same rules as the int version; the int default is widened to long.
     */
    public static long getLong(JSONArray json, int index, int defaultValue) {
        try {
            if (json == null) {
                return defaultValue;
            }
            if (index < 0 || index >= json.length()) {
                return defaultValue;
            }
            return json.getLong(index);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static long getLong(JSONArray json, int index) {
        return getLong(json, index, 0);
    }
}
