package io.cynoto.bean;

/**
 * One install record of a task's app ("imei,mac,installTime" in Task.installInfo).
 */
public class InstallInfo {

	private String imei;

	private String mac;

	private long installTime;

	public InstallInfo(String imei, String mac, long installTime) {
		this.imei = imei;
		this.mac = mac;
		this.installTime = installTime;
	}

	public String getImei() {
		return imei;
	}

	public long getInstallTime() {
		return installTime;
	}
}
