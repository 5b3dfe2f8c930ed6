package io.cynoto.db;

import io.cynoto.download.TaskInfo;
import io.cynoto.download.ThreadInfo;

import java.util.List;

/**
 * Storage for download tasks (download_task) and their per-url thread records (download_thread),
 * both looked up by resource url. Single-row lookups return the first row with that url, or null
 * when none exists. Status values are passed as strings because they are bound as query arguments
 * against the status column.
 */
public interface DbManagerOperate {

	/**
	 * get all downInfo list
	 * 
	 * @return all downInfo list
	 */
	List<TaskInfo> getListTaskInfo();

	/**
	 * get taskInfo list in status
	 * 
	 * @param status
	 *            the status values
	 * @return taskInfo list
	 */
	List<TaskInfo> getListTaskInfoWithStatus(String[] status);

	/**
	 * get task info with url
	 * 
	 * @param url
	 *            url
	 * @return info
	 */
	TaskInfo getTaskInfoWithUrl(String url);

	/**
	 * insert a task info
	 * 
	 * @param taskInfo
	 *            the download info
	 * @return long the rowid
	 */
	long insertTaskTable(TaskInfo taskInfo);

	/**
	 * update a task info
	 * 
	 * @param taskInfo
	 *            the download info
	 * @param url
	 *            url
	 * @return int
	 */
	int updateTaskTableWithUrl(TaskInfo taskInfo, String url);

	/**
	 * update the status column in the task table
	 * 
	 * @param status
	 *            the status
	 * @param url
	 *            url
	 * @return int
	 */
	int updateTaskColumnStatusWithUrl(int status, String url);

	/**
	 * update the progress column in the task table
	 * 
	 * @param progress
	 *            the progress
	 * @param url
	 *            url
	 * @return int
	 */
	int updateTaskColumnProgressWithUrl(int progress, String url);

	/**
	 * delete a task in the task table
	 * 
	 * @param url
	 *            the resouce url
	 * @return int
	 */
	int deleteTaskColumnWithUrl(String url);

	/**
	 * get ThreadInfo with url
	 * 
	 * @param url
	 *            the resouce url
	 * @return the threadInfo
	 */
	ThreadInfo getThreadInfoWithUrl(String url);

	/**
	 * delete data
	 * 
	 * @param url
	 *            url
	 * @return int
	 */
	int deleteThreadColumnWithUrl(String url);

	/**
	 * insert a threadInfo in db
	 * 
	 * @param threadInfo
	 *            threadInfo
	 * @return long
	 */
	long insertThreadTable(ThreadInfo threadInfo);

	/**
	 * update a threadInfo complete size
	 * 
	 * @param completeSize
	 *            complete size
	 * @param url
	 *            url
	 * @return int
	 */
	int updateThreadColumnCompleteSizeWithUrl(long completeSize, String url);
}
