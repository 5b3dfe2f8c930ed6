package io.cynoto.bean.dataobject;

import io.cynoto.bean.DailyTask;
import io.cynoto.bean.Task;

import java.util.List;

/**
 * Answer of /task/finished: the finished app tasks and daily tasks.
 */
public class FinishedTasks {

	private List<Task> tasks;

	private List<DailyTask> dailyTasks;

	public List<Task> getTasks() {
		return tasks;
	}

	public List<DailyTask> getDailyTasks() {
		return dailyTasks;
	}
}
