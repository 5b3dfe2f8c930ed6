/*
 * Reads device identifiers from Android system services. getBaseInfo fetches the Wi-Fi MAC
 * address, then the telephony IMEI, IMSI and SIM serial, overwriting any values set earlier
 * through setImei or setMac; until then every getter returns null.
 */
package io.cynoto.bean;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 手机标识
 */
public class MobileInfo {

	private String imei = null;// 手机标识，d就是imei
	private String imsi = null;// 用户缩标识
	private String simid = null; // 手机卡标识，己的手机卡唯一标识
	private String mac = null;

	public void setImei(String _imei) {
		this.imei = _imei;
	}

	public void setMac(String mac) {
		this.mac = mac;

	}

	/**    
	 * 获取令牌和 mac
	 * @param context 
	 */
	public void getBaseInfo(Context context) {
		this.getMacAdd(context);
		this.getFlag(context);
	}

	/** 
	 * 获取本机mac地址 
	 * @param context 
	 */
	private void getMacAdd(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		mac = info.getMacAddress();
		// Null, empty or the literal text "null" all become "0", giving callers one placeholder to
		// test.
		if (mac == null || mac.equals("") || mac.equals("null")) {
			mac = "0";
		}
	}

	/**
	 * 获取手机信息
	 * 
	 * @param context
	 */
	private void getFlag(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		imsi = tm.getSubscriberId();
		simid = tm.getSimSerialNumber();
		// Only the IMEI gets this fallback; imsi and simid keep whatever the service returned,
		// null included.
		if (imei == null || imei.equals("") || imei.equals("null")) {
			imei = "0";
		}
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}

	public String getMac() {
		return mac;
	}

	public String getSimid() {
		return simid;
	}

}
