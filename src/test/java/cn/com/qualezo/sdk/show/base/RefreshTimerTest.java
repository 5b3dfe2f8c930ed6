/*
 * Checks that RefreshTimer calls its listener's onResume on a thread other than the caller's, and
 * that a new schedule replaces one still pending.
 */
package cn.com.qualezo.sdk.show.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class RefreshTimerTest {

    @Test
    public void startFiresOffTheCallerThreadAndALaterScheduleReplacesAPendingOne() throws Exception {
        final AtomicInteger fired = new AtomicInteger();
        final AtomicReference<Thread> thread = new AtomicReference<Thread>();
        final CountDownLatch first = new CountDownLatch(1);
        RefreshTimer timer = new RefreshTimer();
        timer.setListener(new AdLifecycleListener() {
            @Override
            public void onResume() {
                thread.set(Thread.currentThread());
                fired.incrementAndGet();
                first.countDown();
            }
        });
        timer.start();
        // Waits up to five seconds for the first call from start.
        first.await(5, TimeUnit.SECONDS);
        assertNotEquals(Thread.currentThread(), thread.get());

        timer.schedule(60);
        timer.schedule(0);
        Thread.sleep(500);
        // Two calls: one from start and one from schedule(0); the pending schedule(60) adds none
        // within the half second.
        assertEquals(2, fired.get());
    }
}
