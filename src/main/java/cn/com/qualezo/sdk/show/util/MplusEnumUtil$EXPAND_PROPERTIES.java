package cn.com.qualezo.sdk.show.util;

public enum MplusEnumUtil$EXPAND_PROPERTIES {

	/**
	 * 展开宽度，有效数字字符</br>
	 * Expand width
	 */
	width,

	/**
	 * 展开高度，有效数字字符</br>
	 * Expand height
	 */
	height,

	/**
	 * 是否使用自定义关闭按钮</br>
	 * Whether use custom close button
	 */
	useCustomClose,

	/**
	 * 是否为modal
	 */
	isModal;
}
