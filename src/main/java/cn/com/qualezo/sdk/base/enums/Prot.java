/*
 * Video protocol versions, each paired with the integer code returned by getValue.
 */
package cn.com.qualezo.sdk.base.enums;

public enum Prot {

	Vast_3(3),
	Vast_4(7);

	private int val;

	private Prot(int _val) {
		this.val = _val;
	}

	public int getValue() {
		return val;
	}

}
