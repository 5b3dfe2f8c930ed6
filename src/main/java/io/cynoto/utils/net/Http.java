/*
 * Splits a URL into a base and its query parameters in a HashMap and joins them back, which lets
 * replaceParam set one query parameter. The base is stored under the HOST_PARAM key after the
 * parameters, so a query parameter literally named host_param is replaced by the base.
 */
package io.cynoto.utils.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:對於http請求的URL進行封裝 Project: wifiApp
 * 
 */
public class Http {

	private Http() {
	}

	public static final String HOST_PARAM = "host_param";

	public static String replaceParam(String url, String key, String value) {
		HashMap<String, String> map = parseUrl(url);
		if (null != map) {
			map.put(key, value);
		}
		return reConUrl(map);
	}

	/**
	 * 解析url，把url分爲主鏈接和參數兩部分
	 * 
	 * @param url
	 * @return
	 */
	public static HashMap<String, String> parseUrl(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (checkStrNull(url)) {
			return map;
		}
		if (url.indexOf("http") != 0) {
			return map;
		}
		String host = "";
		if (url.contains("?")) {
			host = url.substring(0, url.indexOf("?"));
			String params = url.substring(url.indexOf("?") + 1);
			String[] paras = params.split("&");
			for (String pair : paras) {
				if (checkStrNull(pair)) {
					continue;
				}
				if (!pair.contains("=")) {
					continue;
				}
				pair = pair.trim();
				String[] tmp = pair.split("=");
				// Pairs such as a=b=c or a= do not split into exactly two parts and are dropped.
				if (tmp == null || tmp.length != 2) {
					continue;
				}
				map.put(tmp[0], tmp[1]);
			}
		} else {
			host = url;
		}
		map.put(HOST_PARAM, host);
		return map;
	}

	/**
	 * 將主url和參數按照http的要求重新拼接返回
	 * 
	 * @param map
	 * @return
	 */
	public static String reConUrl(HashMap<String, String> map) {
		if (null != map && map.containsKey(HOST_PARAM)) {
			StringBuilder sb = new StringBuilder("");
			sb.append(map.get(HOST_PARAM) + "?");

			int i = 0;
			// Keys come out in HashMap order, so parameter order in the rebuilt URL can differ
			// from the input.
			int size = map.entrySet().size() - 1;// never count host_param
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (!(entry.getKey().equals(HOST_PARAM))) {
					sb.append(entry.getKey() + "=" + entry.getValue());
					if (i < size) {
						sb.append("&");
					}
				}
				i++;
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * True for null, blank text, or the literal text null after trimming.
	 */
	public static boolean checkStrNull(String param) {
		return null == param || param.trim().equals("")
				|| param.trim().equals("null");
	}

}
