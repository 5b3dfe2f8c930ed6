package io.cynoto.bean;

/**
 * One bottom tab from /app_menu: key names the tab (AppMenuType), status 1 shows it, name is its
 * text, type an ActionType value (fragment, webview...) and url the page for a web tab.
 */
public class AppMenu {

	private String key;

	private int status;

	private String name;

	private String type;

	private String url;

	public String getKey() {
		return key;
	}

	public int getStatus() {
		return status;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
