package com.elderix.task.result;

/**
 * The failure type of a task group (see TaskGroup.whenAll). The tasks grouped so far never fail,
 * so a group's always callback gets null here.
 */
public class TaskPayload {
}
