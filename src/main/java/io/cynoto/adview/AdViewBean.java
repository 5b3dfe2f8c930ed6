/*
 * Holds one parsed ad, as AdViewUtils.getAdResult fills it from JSON and AdImageView reads it. It
 * carries the image URLs, the click link, show and click tracking URLs, timed tracking URLs, the
 * action type, the id, the HTML markup and the ad type. Setters store the given arrays and map
 * directly, and getters return those same objects.
 */
package io.cynoto.adview;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

public class AdViewBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String[] api;//物料地址
	private String al;//点击后跳转地址
	private String adl;//展示监测地址
	private String[] ec;//监控地址数组
	/**
	 * Keys are second counts written as digits. uploadShown fires each array that many seconds
	 * after display and skips keys that are not all digits.
	 */
	private Map<String, String[]> es;
	/**
	 * 1 opens al in a viewer, 2 downloads al as an APK, and any other value only reports clicks.
	 */
	private int act;
	/**
	 * Passed to the listener's onAdShow and onAdClick.
	 */
	private String adi;
	/**
	 * HTML markup shown in the web view when at is 4.
	 */
	private String xs;
	private int at;//模板广告与图片广告区别0为图片广告,4为模板广告

	public String[] getApi() {
		return api;
	}
	public void setApi(String[] api) {
		this.api = api;
	}
	public String getAl() {
		return al;
	}
	public void setAl(String al) {
		this.al = al;
	}
	public String getAdl() {
		return adl;
	}
	public void setAdl(String adl) {
		this.adl = adl;
	}
	public String[] getEc() {
		return ec;
	}
	public void setEc(String[] ec) {
		this.ec = ec;
	}
	public Map<String, String[]> getEs() {
		return es;
	}
	public void setEs(Map<String, String[]> es) {
		this.es = es;
	}
	public int getAct() {
		return act;
	}
	public void setAct(int act) {
		this.act = act;
	}
	public String getAdi() {
		return adi;
	}
	public void setAdi(String adi) {
		this.adi = adi;
	}
	public String getXs() {
		return xs;
	}
	public void setXs(String xs) {
		this.xs = xs;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getAt() {
		return at;
	}
	public void setAt(int at) {
		this.at = at;
	}
	
	@Override
	public String toString() {
		return "AdViewBean [api=" + Arrays.toString(api) + ", al=" + al
				+ ", adl=" + adl + ", ec=" + Arrays.toString(ec) + ", es="
				+ es + ", act=" + act + ", adi=" + adi + ", xs=" + xs
				+ ", at=" + at + "]";
	}
}
