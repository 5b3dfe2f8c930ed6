package com.elderix.task;

/**
 * The settling side of a task: whoever holds it resolves it once.
 */
public interface TaskChain<D, F, P> extends Task2<D, F, P> {

    /**
     * The task to hand on to others.
     */
    Task2<D, F, P> task();

    /**
     * Settles the task with its value and runs its listeners. Only the first call counts.
     */
    TaskChain<D, F, P> resolve(D result);
}
