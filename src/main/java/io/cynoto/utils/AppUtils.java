/*
 * Reads facts about the running app through Global's context: version code and name from
 * PackageInfo, the package name, the label, and string meta-data from the manifest's application
 * entry via getMetaData. A failed package lookup is passed to ErrorUtils and yields 0, "" or null
 * instead of throwing. getDafengWifiTag prefers the value in the loaded app config and falls back
 * to the built-in tag.
 */
package io.cynoto.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import io.cynoto.global.Global;

public class AppUtils {
	/**
	 * meta-data tag 查找
	 */
	private static final String MAXENT_APPKEY = "MAXENT_APPKEY";
	private static final String META_DATA_SCORE_NAME = "score_name";
	private static final String META_DATA_BALANCE_NAME = "balance_name";
	
	/** 禁止初始化 */
	private AppUtils() {
	}

	public static String getMaxentKey() {
		return getMetaData(MAXENT_APPKEY);
	}

	public static int getVersion() {
		int pv = 0;
		try {
			pv = Global.getContext().getPackageManager()
					.getPackageInfo(Global.getContext().getPackageName(),
							0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			ErrorUtils.error(e);
		}
		return pv;
	}

	public static String getVersionName() {
		String pv = "";
		try {
			pv = Global.getContext().getPackageManager()
					.getPackageInfo(Global.getContext().getPackageName(),
							0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ErrorUtils.error(e);
		}
		return pv;
	}

	/**
	 * 获取包名
	 * @param context
	 * @return
	 */
	public static String getPackageName(Context context)
	{
		return Global.getContext().getApplicationContext().getPackageName();
	}

	/**
	 * 获取包名
	 * @return
	 */
	public static String getPackageName()
	{
		return getPackageName(Global.getContext());
	}
	
	public static String getApplicationName(Context context) {
		// Only labelRes is read, so this relies on the manifest label being a string resource
		// rather than literal text.
		int stringId = context.getApplicationInfo().labelRes;
		return context.getString(stringId);
	}
	
	public static String getScoreName() {
		return getMetaData(META_DATA_SCORE_NAME);
	}

	public static String getBalanceName() {
		return getMetaData(META_DATA_BALANCE_NAME);
	}
	
	/**
	 * True only when the meta-data "version" is exactly "zentaria"; a missing key gives false.
	 */
	public static boolean isZentaria(){
		return "zentaria".equals(getMetaData("version"));
	}
	
	private static String getMetaData(String name) {
		try {
			PackageManager packageManager = Global.getContext().getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					Global.getContext().getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application entry declares no meta-data, and
			// Bundle.getString also gives null for an absent key or a non-string value, so the
			// meta-data getters can return null.
			if (applicationInfo.metaData != null) {
				return applicationInfo.metaData.getString(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			ErrorUtils.error(e);
		}

		return null;
	}
	
	private static final String DAFENG_WIFI_TAG = "ChinaNet-DFDN";
	
	public static String getDafengWifiTag() {
		String tag = Global.getAppConfig().getDafengWifiTag();
		// TextUtils.isEmpty treats null and "" alike, so either config value selects
		// DAFENG_WIFI_TAG.
		if (TextUtils.isEmpty(tag)) {
			tag = DAFENG_WIFI_TAG;
		}
		return tag;
	}
}
