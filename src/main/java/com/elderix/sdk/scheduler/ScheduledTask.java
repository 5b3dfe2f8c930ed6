package com.elderix.sdk.scheduler;

/**
 * A unit of work for ScheduledTaskQueue. The queue keeps tasks ordered by deadline (an
 * elapsedRealtime value), replaces a queued task that has the same key and runs a task once
 * isDue reports true.
 */
public interface ScheduledTask {
    void run();

    String getKey();

    long getDeadline();

    boolean isDue(long elapsedRealtime);
}
