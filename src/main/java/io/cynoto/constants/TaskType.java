package io.cynoto.constants;

import android.text.TextUtils;

/**
 * Task kinds as the server sends them in a task's "type" field.
 */
public enum TaskType {

	APP("app"), GAME("game");

	private String value;

	private TaskType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Case-insensitive match; null, empty or unknown input returns null.
	 */
	public static TaskType getByValue(String value) {
		if (!TextUtils.isEmpty(value)) {
			for (TaskType taskType : TaskType.values()) {
				if (taskType.getValue().equalsIgnoreCase(value)) {
					return taskType;
				}
			}
		}
		return null;
	}

}
