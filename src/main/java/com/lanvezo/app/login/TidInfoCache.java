package com.lanvezo.app.login;

import java.util.HashMap;
import java.util.Map;

/**
 * A channel's play URL and its schedule ("day time" to URL), with the time it was fetched.
 */
final class TidInfoCache {
	long fetchedAt;
	String playUrl;
	Map<String, String> schedule = new HashMap<String, String>();
}
