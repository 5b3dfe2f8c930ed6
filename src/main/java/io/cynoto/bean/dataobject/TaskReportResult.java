package io.cynoto.bean.dataobject;

/**
 * Answer of /task2/report. No field of it is read yet.
 */
public class TaskReportResult {
}
