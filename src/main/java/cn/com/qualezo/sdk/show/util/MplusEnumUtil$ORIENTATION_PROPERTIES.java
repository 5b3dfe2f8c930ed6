package cn.com.qualezo.sdk.show.util;

public enum MplusEnumUtil$ORIENTATION_PROPERTIES {
	
	/**
	 * 是否允许转向</br>
	 * Whether orientation change is allowed
	 */
	allowOrientationChange,
	
	/**
	 * 强制转向</br>
	 * Forced orientation
	 */
	forceOrientation;
}
