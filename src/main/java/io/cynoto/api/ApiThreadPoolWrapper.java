/*
 * Creates the single thread pool that every ApiGlobal work item shares, on first use, and returns
 * it after that. The synchronized getter stops two threads that call it at the same time from
 * building two pools.
 */
package io.cynoto.api;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ApiThreadPoolWrapper {
	private static ThreadPoolExecutor sApiThreadPoolExecutorInstance;
	
	private static String TAG = "ApiThreadPoll";
	
    /**
     * 获取线程池实例
     */
	public static synchronized ThreadPoolExecutor getThreadPoolExecutorInstance() {
		if (sApiThreadPoolExecutorInstance != null) {
			return sApiThreadPoolExecutorInstance;
		} else {
			// The queue holds up to 100000 tasks, so threads beyond the 5 core ones start only
			// once it is full. At most 10 threads then run, idle extra threads exit after 10
			// seconds, and any further task goes to ApiRejectedExecutionHandler.
			sApiThreadPoolExecutorInstance = new ThreadPoolExecutor(5, 10, 10,
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(100000), new ApiRejectedExecutionHandler());
			return sApiThreadPoolExecutorInstance;
		}
	}
}
