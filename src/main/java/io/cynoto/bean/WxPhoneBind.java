package io.cynoto.bean;

import java.io.Serializable;

/**
 * Serializable result of a phone-to-WeChat binding that carries a seid, two int flags and a pwd
 * string.
 */
public class WxPhoneBind implements Serializable{
	private static final long serialVersionUID = 1L;
	private String seid;
	private int isBindWx;
	private int registered;
	private String pwd;
	
	public String getSeid() {
		return seid;
	}
	public void setSeid(String seid) {
		this.seid = seid;
	}
	public int getIsBindWx() {
		return isBindWx;
	}
	public void setIsBindWx(int isBindWx) {
		this.isBindWx = isBindWx;
	}
	public int getRegistered() {
		return registered;
	}
	public void setRegistered(int registered) {
		this.registered = registered;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	/**
	 * The pwd value is printed verbatim here, so any log of this object contains it.
	 */
	@Override
	public String toString() {
		return "WxPhoneBind [seid=" + seid
				+ ", isBindWx=" + isBindWx + ", registered=" + registered
				+ ", pwd=" + pwd + "]";
	}
	
	
}
