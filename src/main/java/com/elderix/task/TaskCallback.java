package com.elderix.task;

/**
 * Called once a task is settled, with its state and either its value or its failure (the other
 * one is null).
 */
public interface TaskCallback<D, F> {

    void onComplete(Task2.Context ctx, D result, F failure);
}
