/*
 * Serializable record that pairs an ad view id and a type string with a long time. All three are
 * set at construction and can be changed later through the setters.
 */
package io.cynoto.bean;

import java.io.Serializable;

public class AdViewStatis implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String adviewId;
	private String adviewType;
	private long time;
	
	public AdViewStatis(String adviewId,String adviewType,long time){
		this.adviewId = adviewId;
		this.adviewType = adviewType;
		this.time = time;
	}

	public String getAdviewId() {
		return adviewId;
	}

	public void setAdviewId(String adviewId) {
		this.adviewId = adviewId;
	}

	public String getAdviewType() {
		return adviewType;
	}

	public void setAdviewType(String adviewType) {
		this.adviewType = adviewType;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	
}
