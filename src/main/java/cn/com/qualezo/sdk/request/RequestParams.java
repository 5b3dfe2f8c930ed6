/*
 * Builds URL query strings for the init, ad request and event report calls. Each builder fills a
 * HashMap through putParam and then joins it with QueryStringBuilder. Every builder starts with
 * the same fixed v, mpid and at entries and ends with fmt=json. In between it mixes in caller
 * arguments and device data from DeviceInfo, StreamUtil and android.os.Build. Event and ad request
 * builders also read location from the shared static CacheConfig offsets. An exception thrown
 * before the join leaves the result as an empty string.
 */
package cn.com.qualezo.sdk.request;

import android.content.Context;

import cn.com.qualezo.sdk.base.util.CacheConfig;
import cn.com.qualezo.sdk.base.util.StringUtil;
import cn.com.qualezo.sdk.base.entity.MAdType;
import cn.com.qualezo.sdk.query.QueryStringBuilder;
import cn.com.qualezo.sdk.util.DeviceInfo;
import cn.com.qualezo.sdk.util.StreamUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestParams {

	/**
	 * Event report query: et is sent as a decimal string, guid, pst and dts are passed without
	 * encoding, and only the network type is URL-encoded.
	 */
	protected static String buildEventParams(Context context, int et,
			String guid, String pst, String dts) {
		String params = "";
		try {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			putParam(paramsMap, "v", "2.0.1", false);
			putParam(paramsMap, "mpid", "200", false);
			putParam(paramsMap, "at", "0", false);
			putParam(paramsMap, "et", String.valueOf(et), false);
			putParam(paramsMap, "guid", guid, false);
			putParam(paramsMap, "net", DeviceInfo.getNetworkType(context), true);
			putParam(paramsMap, "mnc", DeviceInfo.getOperatorCode(context),
					false);
			// lct is added only when at least one cached offset is positive, formatted as
			// offsetY,offsetX: offsets 31.2 and 121.5 give 31.2,121.5. The comma stays raw because
			// encode is false. When both offsets are zero or negative, the key is omitted.
			if (CacheConfig.offsetY > 0 || CacheConfig.offsetX > 0) {
				putParam(paramsMap, "lct", String.format("%s,%s",
						Double.toString(CacheConfig.offsetY),
						Double.toString(CacheConfig.offsetX)), false);
			}
			putParam(paramsMap, "pst", pst, false);
			putParam(paramsMap, "dts", dts, false);
			putParam(paramsMap, "fmt", "json", false);

			// Build params string
			params = QueryStringBuilder.toQueryString(paramsMap);
		} catch (Exception e) {
			// Any exception skips the join, so the caller receives the empty string set at the
			// top.
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Ad request query: pk, aw, ah and chan come from the caller, and the list of accepted
	 * creative formats is derived from type by getMimeTypes.
	 */
	protected static String buildAdRequestParams(Context context, MAdType type,
			String pk, int aw, int ah, String chan, int maxdu, int mindu) {
		String params = "";
		try {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			putParam(paramsMap, "v", "2.0.1", false);
			putParam(paramsMap, "mpid", "200", false);
			putParam(paramsMap, "at", "0", false);
			putParam(paramsMap, "pk", pk, false);
			putParam(paramsMap, "net", DeviceInfo.getNetworkType(context), true);
			putParam(paramsMap, "mnc", DeviceInfo.getOperatorCode(context),
					false);
			if (CacheConfig.offsetY > 0 || CacheConfig.offsetX > 0) {
				putParam(paramsMap, "lct", String.format("%s,%s",
						Double.toString(CacheConfig.offsetY),
						Double.toString(CacheConfig.offsetX)), false);
			}
			putParam(paramsMap, "aw", String.valueOf(aw), false);
			putParam(paramsMap, "ah", String.valueOf(ah), false);
			putParam(paramsMap, "pnm", DeviceInfo.getPackageName(context), true);
			putParam(paramsMap, "anm", DeviceInfo.getAppName(context), true);
			// Non-positive durations become empty strings instead of numbers, so maxdu 0 or mindu
			// -1 is never sent as a value.
			putParam(paramsMap, "maxdu", maxdu > 0 ? String.valueOf(maxdu)
					: "", false);
			putParam(paramsMap, "mindu", mindu > 0 ? String.valueOf(mindu) : "",
					false);
			putParam(paramsMap, "api", "5", false);
			// mimes is URL-encoded, so image/gif,image/png travels as image%2Fgif%2Cimage%2Fpng.
			putParam(paramsMap, "mimes", getMimeTypes(type), true);
			// 添加是否是平板
			putParam(paramsMap, "pad", DeviceInfo.getTabletFlag(context), false);
			putParam(paramsMap, "ppi",
					String.valueOf(DeviceInfo.getDensityDpi(context)), false);
			putParam(paramsMap, "chan", chan, true);
			putParam(paramsMap, "fmt", "json", false);

			// Build params string
			params = QueryStringBuilder.toQueryString(paramsMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Init query describing the device: its identifiers, OS build strings, carrier, network,
	 * resolution, user agent, tablet flag and screen density.
	 */
	protected static String buildInitParams(Context context, String aid) {
		String params = "";
		try {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			String imei = DeviceInfo.getImei(context);
			String mac2 = DeviceInfo.getMacAddress2(context);
			String androidID = DeviceInfo.getAndroidId(context);

			// Choose the unique id type
			String ut = StringUtil.isEmptyString(imei) ? "mac" : "imei";
			// ut is chosen in two steps. An empty imei gives mac, otherwise imei. An empty mac2
			// then overrides either result with anid. For example, imei 123 with an empty mac2
			// yields anid, and an empty imei with a present mac2 yields mac.
			ut = StringUtil.isEmptyString(mac2) ? "anid" : ut;

			putParam(paramsMap, "v", "2.0.1", false);
			putParam(paramsMap, "mpid", "200", false);
			putParam(paramsMap, "at", "0", false);
			putParam(paramsMap, "aid", aid, false);
			putParam(paramsMap, "ut", ut, false);
			putParam(paramsMap, "mac", mac2, true);
			putParam(paramsMap, "imei", imei, true);
			putParam(paramsMap, "anid", androidID, true);
			// os prefixes the release with Android and is encoded, so release 9 is sent as
			// Android+9 because URLEncoder turns spaces into plus signs.
			putParam(
					paramsMap,
					"os",
					String.format("Android %s",
							android.os.Build.VERSION.RELEASE), true);
			// The fixed value 1 equals the code of OsType.Android.
			putParam(paramsMap, "ost", "1", false);
			putParam(paramsMap, "osn", android.os.Build.DISPLAY, true);
			// osv carries the same release string as os, but it is sent unencoded.
			putParam(paramsMap, "osv", android.os.Build.VERSION.RELEASE, false);
			putParam(paramsMap, "mnc", DeviceInfo.getOperatorCode(context),
					false);
			putParam(paramsMap, "bn", android.os.Build.BRAND, true);
			putParam(paramsMap, "mn", android.os.Build.MODEL, true);
			putParam(paramsMap, "net", DeviceInfo.getNetworkType(context), true);
			putParam(paramsMap, "rs", StreamUtil.getResolution(context, true),
					true);
			putParam(paramsMap, "ua", DeviceInfo.getUserAgent(), true);
			// 添加是否是平板
			putParam(paramsMap, "pad", DeviceInfo.getTabletFlag(context), false);
			putParam(paramsMap, "ppi",
					String.valueOf(DeviceInfo.getDensityDpi(context)), false);
			putParam(paramsMap, "fmt", "json", false);

			// Build params string
			params = QueryStringBuilder.toQueryString(paramsMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Returns a comma-separated MIME list for an ad type. Banner, FullScreen and Itst share one
	 * list of images plus text/html. Video swaps text/html for video/mp4, Focus swaps it for
	 * text/plain, and Audio sends only audio/mpeg. A null type makes the switch throw
	 * NullPointerException, which the calling builder's catch turns into an empty result.
	 */
	private static String getMimeTypes(MAdType type) {
		String mimeTypes = "";
		switch (type) {
		case Banner:
			mimeTypes = "image/gif,image/jpeg,image/jpg,image/png,text/html";
			break;
		case FullScreen:
			mimeTypes = "image/gif,image/jpeg,image/jpg,image/png,text/html";
			break;
		case Itst:
			mimeTypes = "image/gif,image/jpeg,image/jpg,image/png,text/html";
			break;
		case Video:
			mimeTypes = "image/gif,image/jpeg,image/jpg,image/png,video/mp4";
			break;
		case Focus:
			mimeTypes = "image/gif,image/jpeg,image/jpg,image/png,text/plain";
			break;
		case Audio:
			mimeTypes = "audio/mpeg";
			break;
		}
		return mimeTypes;
	}

	/**
	 * Stores key in the map, URL-encoding the value as UTF-8 when encode is true. The call is
	 * skipped for a null map or when StringUtil.isEmptyString flags the key or value. Any
	 * exception is printed and the entry is left out, so the builder goes on with the remaining
	 * keys.
	 */
	private static void putParam(Map<String, String> paramsMap, String key,
			String value, boolean encode) {
		try {
			if (paramsMap == null || StringUtil.isEmptyString(key)
					|| StringUtil.isEmptyString(value)) {
				return;
			}
			paramsMap.put(key, encode ? URLEncoder.encode(value,
					"utf-8") : value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
