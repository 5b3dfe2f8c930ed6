/*
 * Rejection handler for the shared API pool; a task the pool refuses is dropped without running or
 * calling back.
 */
package io.cynoto.api;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class ApiRejectedExecutionHandler implements RejectedExecutionHandler {

	@Override
	public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {

	}
}
