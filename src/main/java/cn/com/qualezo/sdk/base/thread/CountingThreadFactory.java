/*
 * Creates TrackedThread workers that share one counter: newThread adds one, and each thread
 * subtracts one when its run returns, so the counter holds threads that have been created but have
 * not finished.
 */
package cn.com.qualezo.sdk.base.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 计数ThreadFactory
 */
public class CountingThreadFactory implements ThreadFactory {

    private AtomicInteger activeCount = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable runnable) {
        activeCount.incrementAndGet();
        return new TrackedThread(runnable, activeCount);
    }


}
