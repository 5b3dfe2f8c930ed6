package cn.com.qualezo.sdk.show.util;

public enum MplusEnumUtil$RESIZE_PROPERTIES {

	/**
	 * 调整后的宽度</br>
	 * Resized width
	 */
	width,

	/**
	 * 调整后的高度</br>
	 * Resized height
	 */
	height,

	/**
	 * 关闭按钮位置</br>
	 * Close button position
	 */
	customClosePosition,

	/**
	 * x轴偏移量</br>
	 * The offset of the X axis
	 */
	offsetX,

	/**
	 * y轴偏移量</br>
	 * y offsets
	 */
	offsetY,

	allowOffscreen;
}
