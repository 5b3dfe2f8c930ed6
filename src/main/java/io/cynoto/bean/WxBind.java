/*
 * Serializable result of a WeChat binding check that holds a bind flag, a phone number and a seid.
 */
package io.cynoto.bean;

import java.io.Serializable;

public class WxBind implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as an int rather than a boolean; this code gives its values no meaning.
	 */
	private int isBind;
	private String phone;
	private String seid;
	
	public int getIsBind() {
		return isBind;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public void setIsBind(int isBind) {
		this.isBind = isBind;
	}
	public String getSeid() {
		return seid;
	}
	
	public void setSeid(String seid) {
		this.seid = seid;
	}
	@Override
	public String toString() {
		return "WxBind [isBind=" + isBind+ ", seid="+seid;
	}
}
