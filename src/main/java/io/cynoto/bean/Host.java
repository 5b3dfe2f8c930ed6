/*
 * Mutable holder for server settings: several URL strings, a user-agent string, a wifi tag, a
 * heartbeat link with an int interval, a set of tags and one proxy string. Fields without an
 * access modifier are package-private, so classes in io.cynoto.bean can read and write them
 * without the accessors.
 */
package io.cynoto.bean;

import java.util.HashSet;
import java.util.Set;

/**
 * 服务器地址
 */
public class Host {

	String staticLink;// psp短连
	String apiUrl;// psp长链
	String payUrl;
	String mobileUrl;
	String staticCdn;// psp的静态cdn/
	String dafengUserAgent;
	String dafengWifiTag;
	String heartLink;// 心跳连接
	/**
	 * Defaults to 0 until setHeartInterval runs; no unit is fixed in this class.
	 */
	int heartInterval;// 心跳时间间隔

	/**
	 * Starts as an empty HashSet, so duplicate tags collapse and insertion order is not kept;
	 * setTagsList replaces it by reference, not by copy.
	 */
	private Set<String> tagsList = new HashSet<String>();// tag列表

	/**
	 * Kept as one String; this class does no splitting or parsing of it.
	 */
	private String proxy;// socket 列表


	public String getDafengWifiTag() {
		return dafengWifiTag;
	}

	public void setDafengWifiTag(String dafengWifiTag) {
		this.dafengWifiTag = dafengWifiTag;
	}
	
	public String getStaticCdn() {
		return staticCdn;
	}

	public void setStaticCdn(String staticCdn) {
		this.staticCdn = staticCdn;
	}

	public String getStaticLink() {
		return staticLink;
	}

	public void setStaticLink(String staticLink) {
		this.staticLink = staticLink;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getMobileUrl() {
		return mobileUrl;
	}

	public void setMobileUrl(String mobileUrl) {
		this.mobileUrl = mobileUrl;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public String getDafengUserAgent() {
		return dafengUserAgent;
	}

	public void setDafengUserAgent(String dafengUserAgent) {
		this.dafengUserAgent = dafengUserAgent;
	}

	public int getHeartInterval() {
		return heartInterval;
	}

	public void setHeartInterval(int heartInterval) {
		this.heartInterval = heartInterval;
	}

	public String getHeartLink() {
		return heartLink;
	}

	public void setHeartLink(String heartLink) {
		this.heartLink = heartLink;
	}

	public void setTagsList(Set<String> list) {
		this.tagsList = list;
	}

	public Set<String> getTagsList() {
		return tagsList;
	}

	/***
	 * socket 列表
	 */
	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	/***
	 * 获取socket链接
	 */
	public String getProxy() {
		return proxy;
	}
}
