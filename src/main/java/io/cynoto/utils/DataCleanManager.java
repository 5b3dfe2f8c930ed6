package io.cynoto.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's caches: the internal cache dir and the external cache dir
 * (where StorageUtils keeps downloaded data).
 */
public class DataCleanManager {

	private DataCleanManager() {
	}

	/**
	 * Total size of both cache dirs as text, e.g. "0K", "512K", "1.25M", "2.10G".
	 */
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		size += getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	/**
	 * Deletes the content of both cache dirs; the dirs themselves stay.
	 */
	public static void clearAllCache(Context context) {
		deleteContent(context.getCacheDir());
		deleteContent(context.getExternalCacheDir());
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static void deleteContent(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteContent(child);
				}
				child.delete();
			}
		}
	}

	private static String getFormatSize(long size) {
		double kb = size / 1024d;
		if (kb < 1) {
			return "0K";
		}
		double mb = kb / 1024d;
		if (mb < 1) {
			return new BigDecimal(kb).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
		}
		double gb = mb / 1024d;
		if (gb < 1) {
			return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
		}
		return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
	}

}
