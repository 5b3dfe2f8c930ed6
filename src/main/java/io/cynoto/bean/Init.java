/*
 * Bundles what an initialisation step needs: the host Activity, a container LinearLayout and a
 * wait LinearLayout, a link string and a base image directory path, all set and read through plain
 * accessors. Holding the Activity keeps it reachable for as long as this object is.
 */
package io.cynoto.bean;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * 初始化相关对象
 */
public class Init {
	private Activity context;
	private LinearLayout containerLayout;
	private LinearLayout waitLayout;
	private String link;
	private String baseImageDirPath;

	public String getBaseImageDirPath() {
		return baseImageDirPath;
	}

	public void setBaseImageDirPath(String baseImageDirPath) {
		this.baseImageDirPath = baseImageDirPath;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public LinearLayout getWaitLayout() {
		return waitLayout;
	}

	public void setWaitLayout(LinearLayout waitLayout) {
		this.waitLayout = waitLayout;
	}

	public LinearLayout getContainerLayout() {
		return containerLayout;
	}

	public void setContainerLayout(LinearLayout containerLayout) {
		this.containerLayout = containerLayout;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public Activity getContext() {
		return context;
	}

}
