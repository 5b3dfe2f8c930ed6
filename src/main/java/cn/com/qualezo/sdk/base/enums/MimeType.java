/*
 * Maps kinds of creative content to their standard MIME strings, such as image/png or video/mp4,
 * exposed through getValue.
 */
package cn.com.qualezo.sdk.base.enums;

/**
 * 素材类型枚举
 */
public enum MimeType {

	Gif("image/gif"),
	Jpeg("image/jpeg"),
	Png("image/png"),
	Html("text/html"),
	Text("text/plain"),
	Video("video/mp4"),
	Audio("audio/mpeg");

	private String val;

	private MimeType(String _val) {
		this.val = _val;
	}

	public String getValue() {
		return val;
	}
}
