package cn.com.qualezo.sdk.show.util;

public enum MplusEnumUtil$FORCE_ORIENTATION_PROPERTIES {
	
	/**
	 * 竖向</br>
	 * Portrait
	 */
	portrait,
	
	/**
	 * 横向</br>
	 * Landscape
	 */
	landscape,
	
	/**
	 * 不强制方向</br>
	 * No forced orientation
	 */
	none;
}
