/*
 * Caches one object as Gson JSON in a data cache file named by the key, with an ExpireChecker
 * recording when the file was last written. load and save each fetch the file again. save stamps
 * the time only after the bytes are flushed, so a failed write leaves the previous timestamp in
 * place.
 */
package io.cynoto.data.loader.strategy;

import com.google.gson.Gson;

import io.cynoto.constants.FileType;
import io.cynoto.utils.ErrorUtils;
import io.cynoto.utils.FileUtils;
import io.cynoto.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;

public class FileStrategy<T> implements Strategy<T> {

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes.
	 */
	private static final long DEFAULT_CACHE_TIME = 30 * 60 * 1000;

	private final String key;
	private final Type classType;
	private ExpireChecker expireChecker;

	public FileStrategy(String key, Type classType, long cacheTime) {
		this.key = key;
		this.classType = classType;
		expireChecker = new ExpireChecker(key, cacheTime);
	}

	public FileStrategy(String key, Type classType) {
		this(key, classType, DEFAULT_CACHE_TIME);
	}

	private File getFile() {
		return StorageUtils.createNewFile(FileType.DATA_CACHE, key);
	}

	@Override
	public T load() {
		// Returns null when no file is returned or when reading or parsing throws; errors are
		// reported, not rethrown.
		File cacheFile = getFile();
		T result = null;
		if (cacheFile != null) {
			FileInputStream stream = null;
			try {
				stream = new FileInputStream(cacheFile);
				String json = FileUtils.inputStream2String(stream);
				result = new Gson().fromJson(json, classType);

			} catch (Exception e) {
				ErrorUtils.error(e);
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}

	@Override
	public void save(T obj) {
		File cacheFile = getFile();
		FileOutputStream stream = null;
		try {
			// Opening the stream truncates any earlier contents before the new JSON is written.
			stream = new FileOutputStream(cacheFile);
			String json = new Gson().toJson(obj).toString();
			stream.write(json.getBytes());
			stream.flush();
			expireChecker.setSaveTime();
		} catch (Exception e) {
			ErrorUtils.error(e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public boolean isExpired() {
		return expireChecker.isExpired();
	}
}
