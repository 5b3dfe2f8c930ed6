package com.elderix.task;

/**
 * A promise-style task: a value of type D that becomes available once, later or at once.
 * F is the failure type and P the progress type a task carries in its signature.
 * Listeners added after the task is settled are called at once on the caller's thread;
 * otherwise they run on the thread that settles the task.
 */
public interface Task2<D, F, P> {

    /**
     * The state a task is in when its always callback runs.
     */
    enum Context {
        PENDING,
        RESOLVED,
        REJECTED
    }

    Task2<D, F, P> done(TaskListener<D> listener);

    Task2<D, F, P> always(TaskCallback<D, F> callback);

    /**
     * Once this task is done, the factory makes the next task from its value. The returned task
     * settles when that next task does.
     */
    <D_OUT, F_OUT, P_OUT> Task2<D_OUT, F_OUT, P_OUT> then(TaskFactory<D, D_OUT, F_OUT, P_OUT> factory);
}
