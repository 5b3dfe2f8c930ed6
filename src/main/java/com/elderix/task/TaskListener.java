package com.elderix.task;

/**
 * Called with the value of a task once it is resolved.
 */
public interface TaskListener<D> {

    void onDone(D result);
}
