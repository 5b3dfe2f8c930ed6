package com.elderix.task.result;

/**
 * The progress type of a task group (see TaskGroup.whenAll). A group reports no progress.
 */
public class TaskError {
}
