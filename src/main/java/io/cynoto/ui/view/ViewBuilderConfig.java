/*
 * Holds static, process-wide settings for building views: an image-display callback and a cache
 * directory path. Until a path is set, getCachePath falls back to a cacheFile folder on external
 * storage when StorageUtils reports an SD card, and otherwise to one under the download cache
 * directory. The fallback is worked out on each call and is not stored.
 */
package io.cynoto.ui.view;

import android.os.Build;
import android.os.Environment;

import io.cynoto.utils.StorageUtils;

public class ViewBuilderConfig {

	public static final int minSdkVersion = Build.VERSION_CODES.GINGERBREAD;
	private static String cachePath = null;
	public static OnImageShowListener imageShowListener = null;
	/**
	 * 设置图片显示的接口
	 */
	public static void setOnImageShowListener(OnImageShowListener imageShowListener) {
		ViewBuilderConfig.imageShowListener = imageShowListener;
	}
	
	public static OnImageShowListener getOnImageShowListener() {
		return ViewBuilderConfig.imageShowListener;
	}

	public static void setCachePath(String cachepath) {
		ViewBuilderConfig.cachePath = cachepath;
	}

	public static String getCachePath() {
		if(cachePath == null) {
			if(StorageUtils.hasSdCard()) {
				return Environment.getExternalStorageDirectory() + "/cacheFile";
			} else {
				return Environment.getDownloadCacheDirectory() + "/cacheFile";
			}
		}
		
		return cachePath;
	}
	
	
	
	/**
	 * 设置图片显示的接口
	 *
	 */
	public interface OnImageShowListener {
		/**
		 * 显示图片
		 * @param id id值，供回调时参考使用
		 * @param url string路径地址
		*/
		void onImageShow(long id, String url);
	}
}
