/*
 * Carries one task pack: ID arrays for finished and in-progress tasks, plus reward, count, time
 * and title kept as strings, with toString printing all of them.
 */
package io.cynoto.bean;

import java.io.Serializable;
import java.util.Arrays;

public class TaskPack implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private int[] finishedTask;//已完成的ID
	private int[] finishingTask;//进行中的ID
	/**
	 * reward and taskCount are Strings, so any numeric use needs parsing first.
	 */
	private String reward;//任务包总的奖励,已领取
	private String taskCount;//完成任务总个数量，已领取
	private String time;//时间
	private String title;
	
	public int[] getFinishedTask() {
		return finishedTask;
	}
	public void setFinishedTask(int[] finishedTask) {
		this.finishedTask = finishedTask;
	}
	public int[] getFinishingTask() {
		return finishingTask;
	}
	public void setFinishingTask(int[] finishingTask) {
		this.finishingTask = finishingTask;
	}
	public String getReward() {
		return reward;
	}
	public void setReward(String reward) {
		this.reward = reward;
	}
	public String getTaskCount() {
		return taskCount;
	}
	public void setTaskCount(String taskCount) {
		this.taskCount = taskCount;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	@Override
	public String toString() {
		// Arrays.toString prints the contents of the ID arrays, for example [3, 7], or "null" when
		// an array is unset.
		return "TaskPack [finishedTask=" + Arrays.toString(finishedTask)
				+ ", finishingTask=" + Arrays.toString(finishingTask)
				+ ", reward=" + reward + ", taskCount=" + taskCount + ", time="
				+ time + ", title=" + title + "]";
	}
	
	
}
