/*
 * A task settled by hand: resolve moves it from PENDING to RESOLVED once, under the instance lock,
 * and stores the value. It takes copies of the queued done listeners and always callbacks, clears
 * the queues, and runs the copies after releasing the lock. done and always queue their argument
 * while the task is pending, or call it at once once it is settled. then links tasks by returning
 * a new task that resolves when the factory's task does.
 */
package com.elderix.task.impl;

import com.elderix.task.Task2;
import com.elderix.task.TaskCallback;
import com.elderix.task.TaskChain;
import com.elderix.task.TaskFactory;
import com.elderix.task.TaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that is resolved by hand. Safe to use from several threads; listeners run outside the
 * lock, on the resolving thread, or at once when added after resolve.
 */
public class TaskChainImpl<D, F, P> implements TaskChain<D, F, P> {

    /**
     * Only resolve changes this, and only to RESOLVED, so callbacks here always get a null
     * failure.
     */
    private Task2.Context state = Task2.Context.PENDING;
    private D result;
    private final List<TaskListener<D>> doneListeners = new ArrayList<TaskListener<D>>();
    private final List<TaskCallback<D, F>> alwaysCallbacks = new ArrayList<TaskCallback<D, F>>();

    @Override
    public Task2<D, F, P> task() {
        return this;
    }

    @Override
    public TaskChain<D, F, P> resolve(D result) {
        List<TaskListener<D>> listeners;
        List<TaskCallback<D, F>> callbacks;

        synchronized (this) {
            if (state != Task2.Context.PENDING) {
                return this;
            }
            this.state = Task2.Context.RESOLVED;
            this.result = result;
            // The copies let listeners run without holding this lock; any listener added during
            // that run sees the settled state and is called directly.
            listeners = new ArrayList<TaskListener<D>>(doneListeners);
            callbacks = new ArrayList<TaskCallback<D, F>>(alwaysCallbacks);
            // Clearing hands each queued listener over exactly once and drops the references to
            // it.
            doneListeners.clear();
            alwaysCallbacks.clear();
        }

        for (TaskListener<D> listener : listeners) {
            listener.onDone(result);
        }
        for (TaskCallback<D, F> callback : callbacks) {
            callback.onComplete(Task2.Context.RESOLVED, result, null);
        }

        return this;
    }

    @Override
    public Task2<D, F, P> done(TaskListener<D> listener) {
        synchronized (this) {
            if (state == Task2.Context.PENDING) {
                doneListeners.add(listener);
                return this;
            }
        }
        // The synchronized check above makes result, stored before the lock was released, visible
        // here.
        listener.onDone(result);
        return this;
    }

    @Override
    public Task2<D, F, P> always(TaskCallback<D, F> callback) {
        synchronized (this) {
            if (state == Task2.Context.PENDING) {
                alwaysCallbacks.add(callback);
                return this;
            }
        }
        callback.onComplete(state, result, null);
        return this;
    }

    @Override
    public <D_OUT, F_OUT, P_OUT> Task2<D_OUT, F_OUT, P_OUT> then(final TaskFactory<D, D_OUT, F_OUT, P_OUT> factory) {
        final TaskChainImpl<D_OUT, F_OUT, P_OUT> next = new TaskChainImpl<D_OUT, F_OUT, P_OUT>();

        // If the factory's task never resolves, next stays pending forever.
        done(new TaskListener<D>() {
            @Override
            public void onDone(D value) {
                factory.create(value).done(new TaskListener<D_OUT>() {
                    @Override
                    public void onDone(D_OUT nextValue) {
                        next.resolve(nextValue);
                    }
                });
            }
        });

        return next;
    }
}
