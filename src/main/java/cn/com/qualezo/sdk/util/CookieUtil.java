/*
 * Thin wrappers over the process-wide WebView CookieManager, so cookies read for or stored from
 * plain HTTP requests are the ones the app's WebViews also use.
 */
package cn.com.qualezo.sdk.util;

import android.webkit.CookieManager;

import java.util.List;
import java.util.Map;

public class CookieUtil {

	public static String getCookie4(String url) {
		CookieManager cmr = CookieManager.getInstance();
		return cmr.getCookie(url);
	}

	public static void setCookies(String url, Map headerFields) {
		if (headerFields != null) {
			// Only the exact "Set-Cookie" key is read; cookie acceptance is switched on, then each
			// value is stored against url.
			List cookies = (List) headerFields.get("Set-Cookie");
			if (cookies != null) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				for (String cookie : (List<String>) cookies) {
					cookieManager.setCookie(url, cookie);
				}
			}
		}
	}
}
