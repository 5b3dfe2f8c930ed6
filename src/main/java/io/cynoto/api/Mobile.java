/*
 * Web page addresses for the mobile site. Each is made absolute once, when the enum loads, and
 * then gets placeholder values and the session id added on each call. The base comes from
 * Global.getAppConfig().getMobile() during enum initialization, so the app config must be
 * available before any constant is first used.
 */
package io.cynoto.api;

import android.text.TextUtils;

import io.cynoto.global.Global;

import java.util.Map;

public enum Mobile {
	FORUM("/forum"),
	SCORE("/user/score"),
	BALANCE("/user/balance"),
	CHARGE("/charge/wifi"),
	CHECK_IN("/user/sign"),
	RANK("/user/rank"),
	ABOUT("/about"),
	FAQ("/faq"),
	FAQ_SCORE("/faq#score"),
	FORUM_FAV("/forum/fav"),
	FORUM_MY("/forum/my"),
	
	;
	
	private  String urlPattern;
	private Mobile(String url) {
		this.setUrlPattern(url);
	}
	private void setUrlPattern(String urlPattern) {
		// A path that starts with http is kept as it is; none of the constants here does, so every
		// one takes the configured mobile base.
		if (urlPattern.startsWith("http")) {
			this.urlPattern = urlPattern;
		} else {
			this.urlPattern = Global.getAppConfig().getMobile() +urlPattern;
		}
	}
	
	public String getUrl() {
		return this.getUrl(null);
	}
	
	public String getUrl(Map<String, ? extends Object> params)  {
		// 在副本上拼接，避免修改枚举中保存的地址模板
		String url = this.urlPattern;
		
		if (params != null && params.size() > 0) {
			for (Map.Entry<String, ? extends Object> entry : params.entrySet()) {
				String key = "[" + entry.getKey() + "]";
				if (url.contains(key)) {
					// A null value becomes the text "null". Keys with no matching [key] are
					// ignored, and none of the current patterns contains brackets.
					url = url.replace(key, String.valueOf(entry.getValue()));
				}
			}
		}
		
		if (!TextUtils.isEmpty(Global.getSessionId())) {
			String sessionStr = "seid=" + Global.getSessionId();
			// The session id goes in before any fragment so that it stays in the query: FAQ_SCORE
			// with session S gives base/faq?seid=S#score.
			int hashIndex = url.indexOf("#");
			String fragment = hashIndex >= 0 ? url.substring(hashIndex) : "";
			url = url.substring(0, url.length() - fragment.length());
			if (url.indexOf("?") > 0) {
				url += "&" + sessionStr;
			} else {
				url += "?" + sessionStr;
			}
			url += fragment;
		}
		
		return url;
	}

}
