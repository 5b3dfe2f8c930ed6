/*
 * Plain holder for one access point reading: an SSID string plus integer id and signal values.
 */
package io.cynoto.bean;

public class ApInfo {

	private String ssid;
	private int apid;
	private int signal;
	
	/**
	 * Leaves ssid null and both ints at 0 until the setters run.
	 */
	public ApInfo() {}

	public ApInfo(String ssid, int apid, int signal) {
		super();
		this.ssid = ssid;
		this.apid = apid;
		this.signal = signal;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getApid() {
		return apid;
	}

	public void setApid(int apid) {
		this.apid = apid;
	}

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

}
