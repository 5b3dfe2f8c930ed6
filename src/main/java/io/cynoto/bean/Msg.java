/*
 * Integer message-type codes kept as constants on a class that cannot be instantiated. All sixteen
 * values are distinct but not in order (106 follows 108), so scan the whole list before adding
 * one.
 */
package io.cynoto.bean;

/**
 * 自定义消息类型
 */
public class Msg {
	public static final int DOWNLOAD = 101;
	public static final int PROFILE = 102;
	public static final int SCORE = 103;
	public static final int COMMENT = 104;
	public static final int MESSAGE = 107;
	public static final int RECYCLE = 108;
	public static final int NET_CHANGE = 106;
	public static final int GET_NET_INFO = 111;
	public static final int SHOW_MSG_DIALOG = 110;
	/**
	 * 刷新任务界面的最新任务列表
	 */
	public static final int REFRESH_TASK_NEW = 112;
	/**
	 * 刷新任务界面的未完成任务列表
	 */
	public static final int REFRESH_TASK_UNCOMPLETE = 113;
	/**
	 * 刷新任务界面的任务完成列表
	 */
	public static final int REFRESH_TASK_COMPLETE = 114;
	/**
	 * 刷新任务界面每日任务列表
	 */
	public static final int REFRESH_TASK_DAILY = 115;
	/**
	 * 刷新任务进度界面任务列表
	 */
	public static final int REFRESH_TASKINFO_PHASE = 116;

	/**
	 * 显示用户定义的消息
	 */
	public static final int SHOW_DEFINE_MSG = 2000;
	/**
	 * Sits apart from the 101 to 116 block and from 2000.
	 */
	public static final int TASK = 200;

	private Msg() {

	}

}
