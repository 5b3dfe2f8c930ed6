package cn.com.qualezo.sdk.show.util;

public enum MplusEnumUtil$FEATURES {

	/**
	 * 是否支持短信（send）</br>
	 * Whether support SMS (send)
	 */
	sms,
	/**
	 * 是否支持电话（call）</br>
	 * Whether support calling (call)
	 */
	tel,
	/**
	 * 是否支持日历（create）</br>
	 * Whether support calendar (create)
	 */
	calendar,
	/**
	 * 是否支持存照片（存到android系统相册）</br>
	 * Whether support placing picture (put into album)
	 */
	storePicture,
	/**
	 * 是否支持播放视频（播放器播放）</br>
	 * Whether support playing video(android player)
	 */
	inlineVideo;
}
