/*
 * Runs the listener's onResume on a single daemon timer thread, with at most one firing pending.
 * Each schedule call cancels the firing not yet run and queues a new one. start and schedule()
 * both fire at once.
 */
package cn.com.qualezo.sdk.show.base;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告刷新计时器: start 立即触发一次, schedule 在给定秒数后再触发一次;
 * 新的 schedule 取代尚未触发的那一次. 回调在计时器线程执行.
 */
public class RefreshTimer {
    /**
     * A daemon thread, so the timer does not keep the process alive.
     */
    private final Timer timer = new Timer("mplus-refresh", true);
    private AdLifecycleListener listener;
    private TimerTask pending;

    public void setListener(AdLifecycleListener listener) {
        this.listener = listener;
    }

    public void start() {
        schedule(0);
    }

    public void schedule() {
        schedule(0);
    }

    public synchronized void schedule(int seconds) {
        if (pending != null) {
            pending.cancel();
        }
        pending = new TimerTask() {
            @Override
            public void run() {
                // The listener is read when the task runs, so one set after scheduling still gets
                // the call, and null skips it.
                AdLifecycleListener l = listener;
                if (l != null) {
                    l.onResume();
                }
            }
        };
        // Negative seconds count as 0. For example, 30 runs the task after 30000 ms.
        timer.schedule(pending, Math.max(0, seconds) * 1000L);
    }
}
