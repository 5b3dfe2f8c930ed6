package com.elderix.task;

/**
 * Makes the next task of a chain from the value of the task before it.
 */
public interface TaskFactory<D, D_OUT, F_OUT, P_OUT> {

    Task2<D_OUT, F_OUT, P_OUT> create(D result);
}
