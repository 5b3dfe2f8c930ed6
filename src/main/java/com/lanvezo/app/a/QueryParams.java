package com.lanvezo.app.a;

import android.content.Context;

import com.lanvezo.app.b.DeviceInfo;
import com.lanvezo.app.b.SharedPrefs;
import com.lanvezo.app.util.TextCodec;

import java.util.Map;

/**
 * Device query string for the ad requests, and the location fix it carries as lct.
 */
public final class QueryParams {
	/** True while LocationFetcher waits for a fix. */
	public static boolean locating = false;

	public static void locationRequestStarted() {
		locating = true;
	}

	public static void locationRequestFinished() {
		locating = false;
	}

	/** Stored as "lat,lon" under the key DeviceInfo reads. */
	public static void saveLocation(Context context, String location) {
		SharedPrefs.put(context, "location", location);
	}

	/** The device parameters as key=value pairs joined by '&', values URL-encoded. */
	public static String build(Context context) {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : DeviceInfo.getDeviceParams(context).entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			query.append(entry.getKey()).append('=').append(TextCodec.urlEncode(value));
		}
		return query.toString();
	}
}
