/*
 * Stores one object as a Gson JSON string under its key in shared preferences, with an
 * ExpireChecker on the same key marking each save.
 */
package io.cynoto.data.loader.strategy;

import android.text.TextUtils;

import com.google.gson.Gson;

import io.cynoto.utils.SharedPreferencesUtils;

public class SharedPreferencedStrategy<T> implements Strategy<T> {

	private static final long DEFAULT_CACHE_TIME = 30 * 60 * 1000;

	private final String key;
	private final Class<T> classType;
	private ExpireChecker expireChecker;

	public SharedPreferencedStrategy(String key, Class<T> classType, long cacheTime) {
		this.key = key;
		this.classType = classType;
		expireChecker = new ExpireChecker(key, cacheTime);
	}
	
	public SharedPreferencedStrategy(String key, Class<T> classType) {
		this(key, classType, DEFAULT_CACHE_TIME);
	}

	@Override
	public T load() {
		String json = SharedPreferencesUtils.getValue(key);
		// Missing, empty and unparsable values all load as null; parse errors are only printed.
		if (!TextUtils.isEmpty(json)) {
			try {
				return new Gson().fromJson(json, classType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void save(T obj) {
		String value = new Gson().toJson(obj).toString();
		SharedPreferencesUtils.setKeyValue(key, value);
		// The timestamp is set after the value, so isExpired reflects the latest write.
		expireChecker.setSaveTime();
	}

	@Override
	public boolean isExpired() {
		return expireChecker.isExpired();
	}

}
