/*
 * Orientation constants with integer codes, plus a reverse lookup that turns a stored code back
 * into a constant.
 */
package cn.com.qualezo.sdk.base.enums;

/**
 * Landscape Type枚举
 */
public enum LandscapeType {

	Unknown(0),
	Vertical(1),
	Horizontal(2);

	private int val;

	private LandscapeType(int _val) {
		this.val = _val;
	}

	/**
	 * Any value outside 0 to 2, for example 7 or -1, takes the default branch and yields Unknown,
	 * so this method never returns null.
	 */
	public static LandscapeType convertFrom(int _val) {
		LandscapeType type;
		switch (_val) {
		case 0:
			type = Unknown;
			break;
		case 1:
			type = Vertical;
			break;
		case 2:
			type = Horizontal;
			break;
		default:
			type = Unknown;
			break;
		}

		return type;
	}

	public int getValue() {
		return val;
	}
}
