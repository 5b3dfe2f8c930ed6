/*
 * Runs a given task and decrements a shared counter when the task ends.
 */
package cn.com.qualezo.sdk.base.thread;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread类
 */
public class TrackedThread extends Thread {

    private Runnable task;
    private AtomicInteger counter;

    public TrackedThread(Runnable task, AtomicInteger counter) {
        // super() receives no Runnable, because run() below calls task itself.
        super();
        this.task = task;
        this.counter = counter;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            // The decrement sits in finally, so the counter drops even when the task throws.
            counter.getAndDecrement();
        }
    }
}
