/*
 * Joins a map into key=value pairs separated by ampersands. Values are appended exactly as given,
 * so any URL encoding must be done before the call.
 */
package cn.com.qualezo.sdk.query;

import java.util.Map;

public class QueryStringBuilder {
	public static String toQueryString(Map<String, String> params) {
		String queryStr = "";
		// A null or empty map yields an empty string.
		if (params == null || params.isEmpty()) {
			return queryStr;
		}

		StringBuffer sb = new StringBuffer();
		for (String key : params.keySet()) {
			sb.append(key);
			sb.append("=");
			sb.append(params.get(key));
			sb.append("&");
		}
		queryStr = sb.toString();
		// Every pair is followed by an ampersand, so the last one is cut off: a=1 and b=2 become
		// a=1&b=2, in the map's iteration order.
		if (queryStr.endsWith("&")) {
			queryStr = queryStr.substring(0, queryStr.lastIndexOf("&"));
		}

		return queryStr;
	}
}
