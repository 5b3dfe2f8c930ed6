/*
 * Mutable holder pairing an Android PackageInfo with start, end and run-duration longs, each
 * behind a plain accessor.
 */
package io.cynoto.bean;

import android.content.pm.PackageInfo;

/**
 * 包信息
 */
public class CynotoPackageInfo {
	private PackageInfo packageInfo; // 包名信息
	private long startTime; // 开始时间
	private long endTime; // 结束时间
	/**
	 * Set alone by setRuntime; nothing here computes it from endTime minus startTime.
	 */
	private long runTime; // 停留时长

	public CynotoPackageInfo() {

	}

	public void setPackageInfo(PackageInfo info) {
		this.packageInfo = info;
	}

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public void setStarttime(long time) {
		this.startTime = time;
	}

	public long getStarttime() {
		return startTime;
	}

	public void setEndTime(long time) {
		this.endTime = time;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setRuntime(long time) {
		this.runTime = time;
	}

	public long getRunTime() {
		return runTime;
	}
}
