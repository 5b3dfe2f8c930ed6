/*
 * Operating system families with integer codes; Other carries code 0.
 */
package cn.com.qualezo.sdk.base.enums;

public enum OsType {

	Other(0),
	Android(1),
	Ios(2),
	WindowsPhone(3);

	private int val;

	private OsType(int _val) {
		this.val = _val;
	}

	public int getValue() {
		return val;
	}
}
