/*
 * Mutable record for report listening: the related App, type and user strings, and an over flag
 * that starts false and changes only through setOver.
 */
package io.cynoto.bean;

/**
 * 保存上报监听
 */
public class Listener {
	/**
	 * 报告监听使用
	 */
	private App appUnit;
	private String type;
	private String user;
	private boolean over = false;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public App getAppUnit() {
		return appUnit;
	}

	public void setAppUnit(App appUnit) {
		this.appUnit = appUnit;
	}

	public void setOver(boolean over) {
		this.over = over;
	}

	public boolean isOver() {
		return over;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}
}
