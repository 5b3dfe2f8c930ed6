package io.cynoto.bean;

/**
 * A daily task (/task/daily "today", /task/finished "daily_tasks"): its type picks the screen a
 * click opens; url is a page, an activity class or a method name by type; task the app task it
 * wraps, if any.
 */
public class DailyTask {

	public enum Type {
		Activity, Native, Web, ActiveApp, CheckInTime, UserInfo, FirstCharge
	}

	private int id;

	private Type type;

	private String taskId;

	private String title;

	private String desc;

	private String icon;

	private int score;

	private String url;

	private Task task;

	public int getId() {
		return id;
	}

	public Type getType() {
		return type;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}

	public int getScore() {
		return score;
	}

	public String getUrl() {
		return url;
	}

	public Task getTask() {
		return task;
	}
}
