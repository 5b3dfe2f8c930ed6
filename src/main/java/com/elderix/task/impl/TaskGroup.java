package com.elderix.task.impl;

import com.elderix.task.Task2;
import com.elderix.task.TaskListener;
import com.elderix.task.result.TaskError;
import com.elderix.task.result.TaskPayload;
import com.elderix.task.result.TaskResults;

/**
 * Runs tasks side by side and waits for all of them.
 */
public class TaskGroup {

    /**
     * The returned task resolves once every given task is done, with their values in the order
     * given (TaskResults.get(0) is the first task's value). With no tasks it resolves at once.
     */
    @SuppressWarnings("unchecked")
    public Task2<TaskResults, TaskPayload, TaskError> whenAll(Task2<?, ?, ?>... tasks) {
        final TaskChainImpl<TaskResults, TaskPayload, TaskError> group =
                new TaskChainImpl<TaskResults, TaskPayload, TaskError>();
        final TaskResults results = new TaskResults(tasks.length);
        final int[] remaining = new int[] { tasks.length };

        if (tasks.length == 0) {
            return group.resolve(results);
        }

        for (int i = 0; i < tasks.length; ++i) {
            final int index = i;
            ((Task2<Object, ?, ?>) tasks[i]).done(new TaskListener<Object>() {
                @Override
                public void onDone(Object result) {
                    boolean last;
                    synchronized (results) {
                        results.set(index, result);
                        last = --remaining[0] == 0;
                    }
                    if (last) {
                        group.resolve(results);
                    }
                }
            });
        }

        return group;
    }
}
