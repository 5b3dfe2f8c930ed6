package cn.com.qualezo.sdk.show.util;

public enum MplusEnumUtil$EVENTS {

	/**
	 * 广告加载/创建完成通知</br>
	 * Notify web ad loaded or created finish
	 */
	ready,

	/**
	 * ad caught error
	 */
	error,

	/**
	 * ad caught state changed
	 */
	stateChange,

	/**
	 * ad caught isviewable changed
	 */
	viewableChange,

	/**
	 * 添加日历事件完成通知</br>
	 * Notify calendar add success
	 */
	calendarAddedEvent,

	/**
	 * 照片添加到相册完成通知</br>
	 * Notify web picture add to album success
	 */
	pictureAdded,

	/**
	 * 返回广告宽高变更</br>
	 * Notify web width-height changed
	 */
	sizeChange;

}
