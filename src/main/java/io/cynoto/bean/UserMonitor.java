/*
 * Builds the User-Agent string the app sends and keeps it as the "User-Agent" entry of paramMap.
 * getInstance hands out one shared instance. getUA() builds the string on first use,
 * getUA(Context) rebuilds it on every call, and both go through refreshUA. refreshSpecialUA writes
 * a second "User-Agent" entry into specialParamMap from specialFlags, and putCache writes
 * non-empty values to shared preferences.
 */
package io.cynoto.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import io.cynoto.CynoToApp;
import io.cynoto.global.Global;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class UserMonitor {
	/**************************SharedPreferences********************************/
	private SharedPreferences.Editor editor;
	private String version;
	private HashMap<String, String> paramMap = new HashMap<String, String>();
	private HashMap<String, String> specialParamMap = new HashMap<String, String>();
	
	public HashMap<String, String> getSpecialParamMap() {
		return specialParamMap;
	}

	public void setSpecialParamMap(HashMap<String, String> specialParamMap) {
		this.specialParamMap = specialParamMap;
	}

	Context context;

	/**
	 * Created once when the class loads; getInstance always returns this same object.
	 */
	static final UserMonitor USERMONITORUNIT = new UserMonitor();
	private String userAgent;

	public HashMap<String, String> getParamMap() {
		return paramMap;
	}

	public void setParamMap(HashMap<String, String> paramMap) {
		this.paramMap = paramMap;
	}

	public static UserMonitor getInstance() {
		return USERMONITORUNIT;
	}

	/**
	 * Rebuilds the string on every call, replacing both the cached userAgent and the paramMap
	 * entry.
	 */
	public String getUA(Context context) {
		userAgent = refreshUA(context).toString();
		return userAgent;
	}
	/**
	 * Joins specialFlags with no separator, so {"a","b"} gives "ab"; setSpecialFlags must run
	 * first, because looping over a null array throws NullPointerException.
	 */
	public void refreshSpecialUA(){
		StringBuilder builder = new StringBuilder();
		builder.delete(0, builder.length());
		for(String tag : specialFlags){
			builder.append(tag);
		}
		specialParamMap.put("User-Agent", builder.toString());
	}
	public StringBuilder refreshUA(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// If the lookup fails, version keeps its earlier value, which is null on the first
			// run, and the word "null" is appended at the else branch below.
			version = appInfo.metaData.getString("version");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String separator = "; ";
		StringBuilder builder = new StringBuilder();
		builder.append(context.getPackageName() + "/");
		try {
			// If the version code cannot be read, nothing follows the "/" after the package name
			// and the build continues.
			int versionCode = CynoToApp.getAppContext().getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
			builder.append(versionCode);
		} catch (Exception e) {
			L.s("UserMonitor refreshUA e = " + e.toString());
		}

		// Each field is followed by "; ", so the result looks like "pkg/12 (Model; Display; 11;
		// 30; id; Maker; en_US; ...".
		builder.append(" (").append(Build.MODEL).append(separator)
				.append(Build.DISPLAY).append(separator)
				.append(Build.VERSION.RELEASE).append(separator)
				.append(Build.VERSION.SDK_INT).append(separator)
				.append(tm.getDeviceId()).append(separator)
				.append(Build.MANUFACTURER).append(separator)
				.append(Locale.getDefault()).append(separator)
				.append("AppleWebKit/537.36  Chrome").append(separator)
				.append("Android").append(separator);
		// When extra flags are set they take the place of the meta-data version, and each flag
		// gets its own trailing separator.
		if (extraFlags != null && extraFlags.length > 0) {
			for(String flag : extraFlags){
				builder.append(flag).append(separator);
			}
		} else {
			builder.append(version).append(separator);
		}
		// The id is stored in preferences, so the same value is reused across launches; with its
		// dashes removed a random UUID becomes 32 hex characters.
		String uuidStr = SharedPreferencesUtils.getValue("uuid");
		if(TextUtils.isEmpty(uuidStr)){
			UUID uuid  = UUID.randomUUID();
			uuidStr = uuid.toString();
			uuidStr = uuidStr.replaceAll("-", "");
			SharedPreferencesUtils.setKeyValue("uuid", uuidStr);
		}
		builder.append(uuidStr).append(separator);
		// The last field's "; " is kept, so the bracket closes as "...; <uuid>; )".
		builder.append(")");
		builder.append(" Mobile Safari/537.36");
		paramMap.put("User-Agent", builder.toString());
		return builder;
	}

	private String[] extraFlags;
	private String[] specialFlags;
	
	
	public String[] getSpecialFlags() {
		return specialFlags;
	}

	public void setSpecialFlags(String[] specialFlags) {
		this.specialFlags = specialFlags;
	}

	/**
	 * Builds the string only once, from the global context; later calls return the cached value
	 * until getUA(Context) rebuilds it.
	 */
	public String getUA() {
		if (userAgent == null) {
			userAgent = getUA(Global.getContext());
		}
		return userAgent;
	}

	public void setExtraFlags(String[] extraFlags) {
		this.extraFlags = extraFlags;
	}

	public String[] getExtraFlags() {
		return extraFlags;
	}

	/**
	 * Ignores null, empty and the literal text "null", so those values never overwrite what is
	 * already stored under the key.
	 */
	public void putCache(String key, String value) {

		if (value == null || value.equals("") || value.equals("null")) {
			return;
		}
		SharedPreferencesUtils.setKeyValue(key, value);
	}

}
