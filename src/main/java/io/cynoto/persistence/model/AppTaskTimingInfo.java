/*
 * Holds the timing state of one task phase as a mutable bean: a task id and phase index, int
 * totals and a run time, a string completion time, and long start and pause times. Every field
 * starts at zero, or null for the completion time, until its setter is called.
 */
package io.cynoto.persistence.model;

/**
 * 任务计时信息.
 */
public class AppTaskTimingInfo extends BaseModel {

    private int mTaskId = 0;
    private int mTaskPhaseIndex = 0;
    private int mTotalTime = 0;
    private int mTotalRunTime = 0;
    /**
     * Unlike the numeric fields, which read 0 when never set, the completion time reads null until
     * set.
     */
    private String mCompleteTime = null;
    private long mStartTime = 0;
    private int mRunTime = 0;
    private long mPauseTime = 0;

    public void setTaskId(int id) {
        mTaskId = id;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public void setTaskPhaseIndex(int index) {
        mTaskPhaseIndex = index;
    }

    public int getTaskPhaseIndex() {
        return mTaskPhaseIndex;
    }

    public void setTotalTime(int time) {
        mTotalTime = time;
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    public void setTotalRunTime(int runTime) {
        mTotalRunTime = runTime;
    }

    public int getTotalRunTime() {
        return mTotalRunTime;
    }

    public void setCompleteTime(String time) {
        mCompleteTime = time;
    }

    public String getCompleteTime() {
        return mCompleteTime;
    }

    public void setStartTime(long time) {
        mStartTime = time;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setRunTime(int time) {
        mRunTime = time;
    }

    public int getRunTime() {
        return mRunTime;
    }

    public void setPauseTime(long time) {
        mPauseTime = time;
    }

    public long getPauseTime() {
        return mPauseTime;
    }

}
