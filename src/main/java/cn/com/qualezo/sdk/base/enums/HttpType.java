/*
 * Pairs the two HTTP request methods with their lowercase names, read through getValue.
 */
package cn.com.qualezo.sdk.base.enums;

/**
 * Http请求类型
 */
public enum HttpType {

	GET("get"), POST("post");

	private String type;

	private HttpType(String _type) {
		this.type = _type;
	}

	public String getValue() {
		return type;
	}

}
