/*
 * Looks up device and app details and caches each one in a static field, so later calls skip the
 * system query. A cache is filled only on a successful, non-empty lookup; a failed or empty one
 * leaves the initial value in place, and the lookup is retried on the next call. Several getters
 * first ask PermissionUtil whether the manifest requests a permission and return the cached value,
 * empty at first, when it does not. userAgent is never looked up here: callers set it, and
 * HttpUtil sends it with each request.
 */
package cn.com.qualezo.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.com.qualezo.sdk.base.util.StringUtil;

public class DeviceInfo {

	/**
	 * Zero means not yet read; any positive value is kept for the life of the process.
	 */
	private static int densityDpi = 0;
	private static String userAgent = "";
	private static String packageName = "";
	private static String appName = "";
	private static String tabletFlag = "";
	private static String operatorCode = "";
	private static String imei = "";
	private static String macAddress = "";
	private static String androidId = "";

	public static int getDensityDpi(Context context) {
		if (densityDpi <= 0) {
			try {
				DisplayMetrics metrics = context.getResources()
						.getDisplayMetrics();
				// If reading the metrics throws, the error is printed, 0 is returned and the next
				// call tries again.
				densityDpi = metrics.densityDpi;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return densityDpi;
	}

	public static String getUserAgent() {
		return userAgent;
	}

	public static void setUserAgent(String ua) {
		userAgent = ua;
	}

	public static String getPackageName(Context context) {
		if (StringUtil.isEmptyString(packageName)) {
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo;

				packageInfo = packageManager.getPackageInfo(
						context.getPackageName(), 0);
				// On NameNotFoundException the field stays empty, so the next call repeats the
				// lookup.
				packageName = packageInfo.packageName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return packageName;
	}

	public static String getAppName(Context context) {
		if (StringUtil.isEmptyString(appName)) {
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo;

				packageInfo = packageManager.getPackageInfo(
						context.getPackageName(), 0);
				// The label comes from the application info of the app's own package and is cached
				// like the other values.
				appName = packageInfo.applicationInfo
						.loadLabel(context.getPackageManager()).toString();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return appName;
	}

	public static String getTabletFlag(Context context) {
		// Once computed, the flag is "1" or "0"; an empty value means not yet computed.
		if (!StringUtil.isEmptyString(tabletFlag)) {
			return tabletFlag;
		}
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Each side in inches is pixels over that axis's dpi, and the diagonal is their
			// hypotenuse: 1080×1920 at 420 dpi gives about 2.57 and 4.57 inches, a diagonal near
			// 5.25, so "0".
			double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
			double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
			double screenInches = Math.sqrt(x + y);// 屏幕尺寸
			// A diagonal of 6.0 inches or more counts as a tablet.
			if (screenInches >= 6.0) {
				tabletFlag = "1";
			} else {
				tabletFlag = "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tabletFlag;
	}

	public static String getOperatorCode(Context context) {
		// The lookup runs only when the permission is declared and nothing is cached yet;
		// otherwise the cached value, empty at first, is returned.
		if (PermissionUtil.hasPermission(context,
				"android.permission.ACCESS_NETWORK_STATE")
				&& StringUtil.isEmptyString(operatorCode)) {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			String networkOperator = telephonyManager.getNetworkOperator();
			// getNetworkOperator returns MCC followed by MNC; only the first five characters are
			// kept, so "310260" becomes "31026". Shorter or empty results return "" without being
			// cached.
			if (StringUtil.isEmptyString(networkOperator) || networkOperator.length() < 5) {
				return "";
			}
			operatorCode = networkOperator.substring(0, 5);
		}
		return operatorCode;
	}

	public static String getImei(Context context) {
		// Any exception from the lookup is logged, and the cached value, empty at first, is
		// returned.
		try {
			if (PermissionUtil.hasPermission(context,
					"android.permission.READ_PHONE_STATE")
					&& StringUtil.isEmptyString(imei)) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String imeiTemp = telephonyManager.getDeviceId();
				if (!StringUtil.isEmptyString(imeiTemp)) {
					imei = imeiTemp;
				}
			}
		} catch (Exception e) {
			MLogUtil.addErrorLog(e.getMessage());
		}

		return imei;
	}

	public static String getMacAddress2(Context context) {
		if (PermissionUtil.hasPermission(context,
				"android.permission.ACCESS_WIFI_STATE")
				&& StringUtil.isEmptyString(macAddress)) {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// Colons are removed and letters upper-cased, so six colon-separated hex pairs become
			// twelve upper-case hex digits.
			if (wm != null && wm.getConnectionInfo() != null
					&& wm.getConnectionInfo().getMacAddress() != null)
				macAddress = wm.getConnectionInfo().getMacAddress()
						.replace(":", "").toUpperCase();
		}
		return macAddress;
	}

	public static String getAndroidId(Context context) {
		// Cached once a non-empty ID is read; an empty result is retried on the next call.
		if (StringUtil.isEmptyString(androidId)) {
			String androidIdTemp = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (!StringUtil.isEmptyString(androidIdTemp)) {
				androidId = androidIdTemp;
			}
		}
		return androidId;
	}

	public static String getNetworkType(Context context) {
		String type = "";
		// Returns "" when the permission is not declared, when there is no active network, or when
		// that network is not connected.
		if (PermissionUtil.hasPermission(context,
				"android.permission.ACCESS_NETWORK_STATE")) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo current = manager.getActiveNetworkInfo();
			if (current == null) {
				return type;
			}
			StringBuffer sb = new StringBuffer();
			// The result is the type name, plus a comma and the subtype name when that is
			// non-empty, e.g. "MOBILE,LTE"; an empty subtype gives just "WIFI".
			if (current.isConnected()) {
				sb.append(current.getTypeName());
				if (current.getSubtypeName().length() > 0) {
					sb.append(",");
					sb.append(current.getSubtypeName());
				}
			}
			type = sb.toString();
		}

		return type;
	}
}
