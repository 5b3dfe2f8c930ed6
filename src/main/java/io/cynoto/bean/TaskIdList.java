/*
 * Holds five int arrays of task IDs that Gson fills from JSON, with plain getters and setters.
 */
package io.cynoto.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaskIdList implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * The JSON key is "new", which is a Java keyword, so the field is named newIds and mapped to
     * that key through SerializedName; the other fields use their own names as keys.
     */
    @SerializedName("new")
    private int[] newIds;
    private int[] inProcess;
    private int[] finished;
	

    public int[] getNewIds() {
        return newIds;
    }
    public void setNewIds(int[] newIds) {
        this.newIds = newIds;
    }
    public int[] getInProcess() {
        return inProcess;
    }
    public void setInProcess(int[] inProcess) {
        this.inProcess = inProcess;
    }
    public int[] getFinished() {
        return finished;
    }
    public void setFinished(int[] finished) {
        this.finished = finished;
    }
    private int[] dailyFinished;
    private int[] dailyTask;
    public int[] getDailyTask() {
        return dailyTask;
    }
    public void setDailyTask(int[] dailyTask) {
        this.dailyTask = dailyTask;
    }
    public int[] getDailyFinished() {
        return dailyFinished;
    }
    public void setDailyFinished(int[] dailyFinished) {
        this.dailyFinished = dailyFinished;
    }
}
