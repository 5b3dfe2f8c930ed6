/*
 * Public entry point for building the query strings of the three calls: event reports, ad requests
 * and init. Each method hands its arguments unchanged to the matching protected builder in
 * RequestParams.
 */
package cn.com.qualezo.sdk.request;

import android.content.Context;

import cn.com.qualezo.sdk.base.entity.MAdType;

public class AdRequest {

	public static String buildEventParams(Context context, int et,
			String guid, String pst, String dts) {
		return RequestParams.buildEventParams(context, et, guid, pst, dts);
	}

	public static String buildAdRequestParams(Context context, MAdType type,
			String pk, int aw, int ah, String chan, int maxdu, int mindu) {
		return RequestParams.buildAdRequestParams(context, type, pk, aw, ah,
				chan, maxdu, mindu);
	}

	public static String buildInitParams(Context context, String aid) {
		return RequestParams.buildInitParams(context, aid);
	}
}
