/*
 * Keeps a map from the MD5 of a file path to that path and the time it was recorded. The map is
 * stored in shared preferences as a Java-serialized, URL-encoded string and loads lazily on first
 * use. addFile records files, saveCacheList writes the map back, and clearCache deletes files
 * recorded before a cutoff and drops their entries.
 */
package io.cynoto.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class FileCacheUtils {

	public static final String storage_tag = "File_Cache_Utils";

	/**
	 * addFile and clearCache load the map through getCacheList first. saveCacheList writes nothing
	 * while the map is still null.
	 */
	private static HashMap<String, CacheObject> mCacheList = null;

	@SuppressWarnings("unchecked")
	private static HashMap<String, CacheObject> getCacheList() {
		if (mCacheList == null) {
			String cacheStr = SharedPreferencesUtils.getValue(storage_tag);
			// An empty stored value means nothing has been saved yet. A value that fails to decode
			// or deserialize also yields an empty map, and the old list is discarded.
			if ("".equalsIgnoreCase(cacheStr)) {
				mCacheList = new HashMap<String, CacheObject>();
			} else {
				try {
					cacheStr = URLDecoder.decode(cacheStr, "UTF-8");
					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
							cacheStr.getBytes("ISO-8859-1"));
					ObjectInputStream objectInputStream = new ObjectInputStream(
							byteArrayInputStream);
					mCacheList = (HashMap<String, CacheObject>) objectInputStream
							.readObject();
					Log.i("CacheInfo", "cache file list length is "
							+ mCacheList.size());
					objectInputStream.close();
					byteArrayInputStream.close();
				} catch (Exception e) {
					Log.e("CacheError", "读取缓存文件列表异常，重新初始化列表");
					mCacheList = new HashMap<String, CacheObject>();
				}
			}
		}
		return mCacheList;
	}

	public static void saveCacheList() {
		if (mCacheList != null) {
			try {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(
						byteArrayOutputStream);
				objectOutputStream.writeObject(mCacheList);
				// ISO-8859-1 turns each serialized byte into one char without loss. URL encoding
				// then makes the result storable as preference text.
				String serStr = byteArrayOutputStream
						.toString("ISO-8859-1");
				serStr = URLEncoder.encode(serStr, "UTF-8");

				objectOutputStream.close();
				byteArrayOutputStream.close();

				SharedPreferencesUtils.setKeyValue(storage_tag, serStr);

			} catch (Exception e) {
				Log.e("CacheError", "保存缓存文件列表异常，新数据被丢弃");
			}
		}
	}

	public static void addFile(String absolutePath, boolean autosave) {
		getCacheList();
		// Keying by path hash means that adding the same path again replaces its entry and
		// refreshes its time.
		String key = MD5Util.getMD5String(absolutePath);

		CacheObject cache = new CacheObject();
		cache.time = System.currentTimeMillis();
		cache.path = absolutePath;
		mCacheList.put(key, cache);
		if (autosave)
			saveCacheList();
	}

	/**
	 * A time of 0 means now, so every entry recorded before the current moment is removed.
	 * Removing through the iterator keeps the key-set loop valid while entries are dropped.
	 */
	public static void clearCache(long time) {

		if (time == 0) {
			time = System.currentTimeMillis();
		}

		getCacheList();
		Iterator<String> iterator = mCacheList.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			CacheObject obj = mCacheList.get(key);
			if (obj.time < time) {// 过期
				iterator.remove();
				FileUtils.delete(obj.path);
			}
		}

		saveCacheList();

	}

	// 缓存文件的时间表
	static class CacheObject implements Serializable {
		public long time;
		public String path;

		public CacheObject() {
		}
	}

}
