/*
 * Parses URL query strings into ordered maps and rebuilds URLs with merged query parameters.
 * splitQuery does the decoding. updateUrlWithQuery strips the existing query and merges its pairs
 * under the caller's params, with the caller's keys winning. It then writes the result back as a
 * UTF-8 encoded query.
 */
package io.cynoto.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class URLUtils {

	private URLUtils() {}

	/** A query value encoded as UTF-8; null stays null. */
	public static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a standard charset in Java, so this branch does not occur in practice; if
			// it did, the raw value would be returned unencoded.
			return value;
		}
	}

	public static Map<String, Object> splitURLQuery(URL url) {
		String query = url.getQuery();
		return splitQuery(query);
	}

	public static Map<String, Object> splitQuery(String query) {
		// LinkedHashMap keeps pairs in the order they appear; a repeated key keeps its first
		// position but takes the last value.
		Map<String, Object> queryPairs = new LinkedHashMap<String, Object>();

		if (!TextUtils.isEmpty(query)) {
			String[] pairs = query.split("&");
			for (String pair : pairs) {
				int idx = pair.indexOf("=");
				try {
					// A pair with no "=" maps to an empty value, e.g. "a&b=2" gives {a="", b="2"}.
					// A pair that fails to decode is skipped.
					String val = idx == -1 ? "" : URLDecoder.decode(pair.substring(idx + 1),"UTF-8");
					String key = URLDecoder.decode(idx == -1 ? pair : pair.substring(0, idx),"UTF-8");
					queryPairs.put(key, val);
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		return queryPairs;
	}

	public static Map<String, Object> splitURLQuery(String url) {
		Map<String, Object> map = null;
		try {
			// A malformed URL makes this return null rather than an empty map.
			map = splitURLQuery(new URL(url));
		} catch (MalformedURLException e) {
		}
		return map;
	}

	public static String updateUrlWithQuery(String url, Map<String, Object> params) {
		String tempUrl = url;
		if(url.contains("?")) {
			tempUrl = url.substring(0, url.indexOf("?"));
		}
		
		Map<String, Object> map = splitURLQuery(url);
		if(params == null) {
			params = new HashMap<String, Object>();
		}
		if(map != null && map.size() > 0) {
			Iterator<Entry<String, Object>> iterator = map.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry<String, Object> entry = iterator.next();
				String key = entry.getKey();
				// Keys the caller set win: a pair from the old query is added only for keys the
				// caller did not set. A non-null params map is modified in place.
				if(params.containsKey(key)) {
					continue;
				}
				params.put(key, entry.getValue());
			}
		}
		if(params != null) {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			Iterator<Entry<String, Object>> iterator = params.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry<String, Object> entry = iterator.next();
				// String.valueOf turns a null value into the text "null".
				nvpList.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
			}
			String queryString = URLEncodedUtils.format(nvpList, "utf8");
			if(tempUrl.indexOf("?") > 0) {
				tempUrl += "&" + queryString;
			} else {
				tempUrl += "?" + queryString;
			}
			return tempUrl;
		}
		return tempUrl;
	}
}
