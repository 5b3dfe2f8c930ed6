package io.cynoto.persistence.model;

import io.cynoto.constants.persistence.AppTaskCategory;
import io.cynoto.constants.persistence.AppTaskStatus;

/**
 * An install or uninstall record of a task's app (table app_task).
 */
public class AppTask extends BaseModel {

    private Integer taskId;

    private Integer resourceId;

    private AppTaskCategory category;

    private String packageName;

    private long opTime;

    private AppTaskStatus status;

    public Integer getTaskId() {
        return taskId;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public Integer getResourceId() {
        return resourceId;
    }

    public void setResourceId(Integer resourceId) {
        this.resourceId = resourceId;
    }

    public AppTaskCategory getCategory() {
        return category;
    }

    public void setCategory(AppTaskCategory category) {
        this.category = category;
    }

    /**
     * Takes the stored text (the constant's name); an empty text leaves no category.
     */
    public void setCategory(String category) {
        this.category = category == null || category.length() == 0 ? null : AppTaskCategory.valueOf(category);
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

    public AppTaskStatus getStatus() {
        return status;
    }

    public void setStatus(AppTaskStatus status) {
        this.status = status;
    }

    /**
     * Takes the stored text (the constant's name); an empty text leaves no status.
     */
    public void setStatus(String status) {
        this.status = status == null || status.length() == 0 ? null : AppTaskStatus.valueOf(status);
    }

}
