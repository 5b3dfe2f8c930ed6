/*
 * Holds one click-statistics record for Gson: activity name, action id, timestamp, version and
 * source. actionId and currentTime are written under the JSON keys action_id and time, and the
 * other fields under their own names.
 */
package io.cynoto.bean.statistical;

import com.google.gson.annotations.SerializedName;

public class ClickStatis {

	private String activity;

	@SerializedName("action_id")
	private String actionId;

	@SerializedName("time")
	private long currentTime;

	private int version;

	private String from;

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

}
