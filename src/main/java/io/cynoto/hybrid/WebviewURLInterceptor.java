package io.cynoto.hybrid;

import io.cynoto.global.Global;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * intercept URL to load resource from local, which make sure the webview load
 * resource as soon as possible
 * eg:url1:"http://host/path/file.png" ->
 * url2:"file:///android_asset/webview/host/path/file.png"
 */
public class WebviewURLInterceptor {

	private static final String LOCAL_CACHE_PREFIX = "file:///android_asset/";
	private static final String DIR_WEBVIEW = "webview/";

	private WebviewURLInterceptor() {
	}

	public static String intercept(String url) {
		try {
			URL urlObject = new URL(url);
			String localFile = DIR_WEBVIEW + urlObject.getHost()
					+ urlObject.getFile();
			try {
				InputStream is = Global.getContext().getAssets()
						.open(localFile);
				is.close();
				url = LOCAL_CACHE_PREFIX + localFile;
			} catch (IOException e) {
			}
		} catch (MalformedURLException e) {
		}
		return url;
	}
}
