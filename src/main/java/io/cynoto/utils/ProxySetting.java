package io.cynoto.utils;

import android.webkit.WebView;

/**
 * Routes web traffic through an HTTP proxy (the portal proxy of AppConfig.proxy on "dafeng"
 * networks). The proxy is set as the process-wide http/https proxy properties that the platform's
 * networking reads, so it applies to the WebView's later loads and to this process's
 * URLConnection requests alike; callers set it before loading the page.
 */
public class ProxySetting {

	private ProxySetting() {
	}

	/**
	 * Returns false, changing nothing, for an empty host or a port outside 1..65535.
	 */
	public static boolean setProxy(WebView webView, String host, int port) {
		if (host == null || host.trim().length() == 0 || port <= 0 || port > 65535) {
			return false;
		}
		String portValue = String.valueOf(port);
		System.setProperty("http.proxyHost", host.trim());
		System.setProperty("http.proxyPort", portValue);
		System.setProperty("https.proxyHost", host.trim());
		System.setProperty("https.proxyPort", portValue);
		return true;
	}

}
