package io.cynoto.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.cynoto.global.Global;

/**
 * State of the active network connection, read from ConnectivityManager with the app context.
 */
public class NetWorkUtil {

	private NetWorkUtil() {
	}

	/**
	 * True when a network is connected (of any kind).
	 */
	public static boolean isConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when the connected network is wifi.
	 */
	public static boolean isConnectedByWifi() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * True when the connected network is mobile data.
	 */
	public static boolean isConnectedByMobile() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo() {
		Context context = Global.getContext();
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

}
