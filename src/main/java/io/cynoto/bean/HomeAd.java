package io.cynoto.bean;

/**
 * A home-screen ad (/ad "ads"): source 1 own web ad, 2 Baidu; module 1 dialog on the current
 * screen, 2 banner at the bottom of home; url the page shown.
 */
public class HomeAd {

	private int source;

	private int module;

	private String url;

	public int getSource() {
		return source;
	}

	public int getModule() {
		return module;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "HomeAd [source=" + source + ", module=" + module + ", url=" + url + "]";
	}
}
