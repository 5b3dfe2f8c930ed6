/*
 * Holds nine string fields for a page view record, filled all at once by the constructor and
 * changeable afterwards through setters.
 */
package io.cynoto.bean;

/**
 * Declares no no-argument constructor, so Java code can only create it through the nine-argument
 * one.
 */
public class TrackPv {
	String sign;
	String uid;
	String sign_method;
	/**
	 * timestamp and load_span are held as text, not numbers, so callers format them before passing
	 * them in.
	 */
	String timestamp;
	String page_url;
	String referer_stay;
	String load_span;
	String app_id;
	String referer;
	/**
	 * Arguments are assigned in the order they appear, so swapping two adjacent String arguments
	 * at a call site compiles without error but stores the wrong values.
	 */
	public TrackPv(String sign, String uid, String sign_method,
			String timestamp, String page_url, String referer_stay,
			String load_span, String app_id, String referer) {
		super();
		this.sign = sign;
		this.uid = uid;
		this.sign_method = sign_method;
		this.timestamp = timestamp;
		this.page_url = page_url;
		this.referer_stay = referer_stay;
		this.load_span = load_span;
		this.app_id = app_id;
		this.referer = referer;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getSign_method() {
		return sign_method;
	}
	public void setSign_method(String sign_method) {
		this.sign_method = sign_method;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getPage_url() {
		return page_url;
	}
	public void setPage_url(String page_url) {
		this.page_url = page_url;
	}
	public String getReferer_stay() {
		return referer_stay;
	}
	public void setReferer_stay(String referer_stay) {
		this.referer_stay = referer_stay;
	}
	public String getLoad_span() {
		return load_span;
	}
	public void setLoad_span(String load_span) {
		this.load_span = load_span;
	}
	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
	public String getReferer() {
		return referer;
	}
	public void setReferer(String referer) {
		this.referer = referer;
	}

	
}
