/*
 * Row model of a pending task report: the action and package, the operation time and status, plus
 * an error count and message for sends that failed. The String setters turn stored text back into
 * enums, the status by constant name through valueOf and the action by its stored value through
 * ReportAction.getByValue.
 */
package io.cynoto.persistence.model;

import io.cynoto.constants.persistence.ReportAction;
import io.cynoto.constants.persistence.ReportStatus;

/**
 * A task event waiting to be reported to the server (table task_report).
 */
public class TaskReport extends BaseModel {

    private Integer taskId;

    private String data;

    private ReportAction action;

    private String packageName;

    private long opTime;

    /**
     * An Integer rather than an int, so it stays null until set.
     */
    private Integer errorCount;

    private String errorMsg;

    private ReportStatus status;

    public Integer getTaskId() {
        return taskId;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public ReportAction getAction() {
        return action;
    }

    public void setAction(ReportAction action) {
        this.action = action;
    }

    /**
     * Takes the stored value ("download", "install", ...).
     */
    public void setAction(String action) {
        // No empty-text check is made here, so null, empty or unknown text gives whatever
        // getByValue returns for it.
        this.action = ReportAction.getByValue(action);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getOpTime() {
        return opTime;
    }

    public void setOpTime(long opTime) {
        this.opTime = opTime;
    }

    public Integer getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(Integer errorCount) {
        this.errorCount = errorCount;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public ReportStatus getStatus() {
        return status;
    }

    public void setStatus(ReportStatus status) {
        this.status = status;
    }

    /**
     * Takes the stored text (the constant's name); an empty text leaves no status.
     */
    public void setStatus(String status) {
        // valueOf matches the exact constant name, so "NEW" gives ReportStatus.NEW while "new"
        // throws IllegalArgumentException.
        this.status = status == null || status.length() == 0 ? null : ReportStatus.valueOf(status);
    }

}
