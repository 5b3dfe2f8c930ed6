/*
 * Verification code categories with int codes 1 to 5 and 7; no constant uses 6.
 */
package io.cynoto.constants;

public enum VCodeCategory {
	Register(1),
	ForgetPass(2),
	ChangeOldPhone(3),
	BindNewPhone(4),
	WxBind(5),
	MacVerify(7);
	
	private int value;
	
	private VCodeCategory(int value){
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
}
