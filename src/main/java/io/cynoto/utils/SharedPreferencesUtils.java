/*
 * Static wrapper around one SharedPreferences instance: typed setters commit synchronously, and
 * getters fall back to false, "", -1 or -1L unless a default is passed. The download-time helpers
 * open the store themselves from the given context, and init replaces the shared instance, so any
 * later context reopens the same named file.
 */
package io.cynoto.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the private "cynoto" preferences file. Until init runs, setters do nothing and getters
 * return their defaults.
 */
public class SharedPreferencesUtils {

	private static SharedPreferences preferences = null;
	private SharedPreferencesUtils() {

	}

	private final static String PREFERENCES_NAME = "cynoto";

	public static void init(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences getPreference() {
		if (preferences == null) {
			return null;
		}
		return preferences;
	}

	public static void setKeyValue(String key, String value) {
		if (getPreference() != null) {
			SharedPreferences.Editor editor = getPreference().edit();
			editor.putString(key, value);
			// commit writes synchronously on the calling thread; each setter opens its own editor.
			editor.commit();
		}
	}

	public static void setKeyValue(String key, boolean value) {
		if (getPreference() != null) {
			SharedPreferences.Editor editor = getPreference().edit();
			editor.putBoolean(key, value);
			editor.commit();

		}
	}

	public static void setKeyValue(String key, int value) {
		if (getPreference() != null) {
			SharedPreferences.Editor editor = getPreference().edit();
			editor.putInt(key, value);
			editor.commit();

		}
	}
	public static void setKeyValue(String key, long value) {
		if (getPreference() != null) {
			SharedPreferences.Editor editor = getPreference().edit();
			editor.putLong(key, value);
			editor.commit();

		}
	}
	public static boolean getValueBoolean(String key) {
		return getPreference() != null ? getPreference().getBoolean(key, false): false;
	}

	public static boolean getValueBoolean(String key, boolean defualt) {
		return getPreference() != null ? getPreference().getBoolean(key, defualt): defualt;
	}

	public static String getValue(String key) {
		return getValue(key, "");
	}
	/**
	 * -1 stands for a missing key or an uninitialised store, and callers cannot tell it apart from
	 * a stored -1.
	 */
	public static int getValueInt(String key){
		return getPreference() != null ? getPreference().getInt(key, -1): -1;
	}
	public static long getValueLong(String key){
		// testNetWorkSpeed reads a missing TEST_SPEED_TIME as -1, which lets a timed test proceed.
		return getPreference() != null ? getPreference().getLong(key, -1L): -1L;
	}

	public static String getValue(String key, String defValue) {
		return getPreference() != null ? getPreference().getString(key, defValue): defValue;
	}

	public static void removeKey(String key) {
		if (getPreference() != null) {
			SharedPreferences.Editor editor = getPreference().edit();
			editor.remove(key);
			editor.commit();
		}
	}

	// ~~~~~~~~~存储下载的最新的时间~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

	/**
	 * 存储 apk 下载的最新时间 downTime 以package name 为存储
	 */
	public static void saveDownTime(Context context, String packageName,
			long downTime) {
		// Unlike the setters above, these initialise on demand, so they work before init has run
		// elsewhere. Package names are used directly as keys, in the same file as every other key.
		if (preferences == null) {
			init(context);
		}
		preferences.edit().putLong(packageName, downTime).commit();

	}

	/**
	 * 获得 下载包的最新时间
	 */
	public static long getDownTime(Context context, String packageName) {
		if (preferences == null) {
			init(context);
		}
		// 0 means no download time is recorded for the package.
		return preferences.getLong(packageName, 0L);
	}

	/**
	 * 清空最新时间
	 */
	public static void clearDownTime(Context context, String key) {
		if (preferences == null) {
			init(context);
		}
		// key is a package name, as stored by saveDownTime.
		preferences.edit().remove(key).commit();
	}

}
