/*
 * Maps each ad API name to the integer code returned by getValue.
 */
package cn.com.qualezo.sdk.base.enums;

/**
 * @api枚举
 */
public enum ApiType {

	Vpaid_1(1),
	Vpaid_2(2),
	Mraid_1(3),
	Ormma(4),
	Mraid_2(5);

	private int val;

	private ApiType(int _val) {
		this.val = _val;
	}

	public int getValue() {
		return val;
	}
}
