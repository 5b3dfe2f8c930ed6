/*
 * Runs background work on one shared pool of four scheduled threads made by CountingThreadFactory;
 * execute runs a task once, and scheduleRepeating reruns it with a fixed gap.
 */
package cn.com.qualezo.sdk.base.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 后台任务线程池
 */
public class TaskExecutor {

    /**
     * Created when the class loads and shared by all callers; with a core size of 4, at most four
     * tasks run at once and the rest wait in the queue.
     */
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4, new CountingThreadFactory());

    public static void execute(Runnable runnable) {
        // A null task is dropped silently instead of raising a NullPointerException.
        if (runnable != null) {
            executor.execute(runnable);
        }
    }

    public static void scheduleRepeating(Runnable runnable, long initialDelay,
                                         long delay, TimeUnit unit) {
        if (runnable != null) {
            // The delay counts from the end of one run to the start of the next; if a run throws,
            // later runs stop.
            executor.scheduleWithFixedDelay(runnable, initialDelay,
                    delay, unit);
        }
    }
}
