package io.cynoto.bean;

import android.graphics.drawable.Drawable;

import io.cynoto.constants.TaskType;

import java.io.File;

/**
 * Holds one download. Progress, status and report status start at 0, downCount at 3, and
 * versionName at an empty string rather than null.
 */
public class Down {
	public Down(){}
	/**
	 * @param task the task to copy the download parameters from
	 */
	public Down(Task task) {
		// Copies only what Task provides. path, msgTime, speed and version data still need their
		// own setters.
		setParams(task);
	}
	private int id;
	private String icon;
	private String name;
	private int actionId;
	private String link;
	private String path;
	private long msgTime;
	private TaskType taskType;
	private int currPropress = 0;
	private int status = 0;
	private long totalsize;
	private long downsize;
	private long speed;
	private int reportStatus = 0;
	private int downCount = 3;
	private Drawable appIcon = null;
	private int versionCode = 0;
	private String versionName = "";
	private String packagename;
	
	/**
	 * @return the msgTime
	 */
	public long getMsgTime() {
		return msgTime;
	}

	/**
	 * @param msgTime the msgTime to set
	 */
	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
	/**
	 * Deletes the file at path only when it exists and is a regular file. Directories and missing
	 * paths are left alone, and a failed delete goes unreported.
	 */
	public void free() {
		// With no path set, as right after construction from a Task, nothing is deleted.
		if(getPath() != null) {
			File file = new File(getPath());
			if(file != null && file.exists() && file.isFile()) {
				file.delete();
			}
		}
	}
	private void setParams(Task task) {
		this.id = task.getId();
		this.icon = task.getIcon();
		this.name = task.getName();
		this.actionId = task.getActionId();
		this.link = task.getLink();
		this.taskType = task.getType();
		// The expected total comes from the task's apk size before any download data exists.
		this.totalsize = task.getApkSize();
		this.packagename = task.getApkPackage();
	}

	/**
	 * @return the appIcon
	 */
	public Drawable getAppIcon() {
		return appIcon;
	}
	/**
	 * @param appIcon the appIcon to set
	 */
	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}
	/**
	 * @return the versionCode
	 */
	public int getVersionCode() {
		return versionCode;
	}
	/**
	 * @param versionCode the versionCode to set
	 */
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	/**
	 * @return the versionName
	 */
	public String getVersionName() {
		return versionName;
	}
	/**
	 * @param versionName the versionName to set
	 */
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	/**
	 * @return the currPropress
	 */
	public int getCurrPropress() {
		return currPropress;
	}
	/**
	 * @param currPropress the currPropress to set
	 */
	public void setCurrPropress(int currPropress) {
		this.currPropress = currPropress;
	}
	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

   	
   	/**
	 * @return the totalsize
	 */
	public long getTotalsize() {
		return totalsize;
	}
	/**
	 * @param totalsize the totalsize to set
	 */
	public void setTotalsize(long totalsize) {
		this.totalsize = totalsize;
	}
	/**
	 * @return the downsize
	 */
	public long getDownsize() {
		return downsize;
	}
	/**
	 * @param downsize the downsize to set
	 */
	public void setDownsize(long downsize) {
		this.downsize = downsize;
	}

	public int getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public int getActionId() {
		return actionId;
	}

	public String getLink() {
		return link;
	}

	public String getPath() {
		return path;
	}

	/**
	 * @return the taskType
	 */
	public TaskType getTaskType() {
		return taskType;
	}

	/**
	 * @param taskType the type to set
	 */
	public void setTaskType(TaskType taskType) {
		this.taskType = taskType;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * @return the reportStatus
	 */
	public int getReportStatus() {
		return reportStatus;
	}

	/**
	 * @param reportStatus the reportStatus to set
	 */
	public void setReportStatus(int reportStatus) {
		this.reportStatus = reportStatus;
	}

	public long getSpeed() {
		return speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}
	
	public int getDownCount() {
		return downCount;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}
	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	
}
