/*
 * Passes URIs through unchanged and tests whether a URI contains the text "hi-wifi".
 */
package io.cynoto.utils;

public class HUriUtils {

	public static String getUri(String uri) {
		return uri;
	}

	public static String getWebUri(String uri) {
		return uri;
	}

	public static boolean getCynoTo(String uri) {
		return uri.indexOf("hi-wifi") > -1;
	}

}
