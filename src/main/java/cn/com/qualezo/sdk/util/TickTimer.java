/*
 * Runs a countdown through messages on its own TimerHandler. start posts a tick after one
 * interval, and each tick takes one interval off the remaining time, then either reports progress
 * or finishes. stop removes pending messages. pause removes the pending tick and posts message 2
 * at the front of the queue. resume clears both and waits a full interval again, so time that ran
 * before a pause inside the current interval is not counted.
 */
package cn.com.qualezo.sdk.util;

import android.os.Handler;

public abstract class TickTimer {

	private Handler handler;
	/**
	 * Package-private so TimerHandler can update them; it does so while holding this timer's lock.
	 */
	long totalMillis;
	long remainingMillis;

	final long tickInterval;

	public TickTimer(long totalTime, long ticktime) {
		// A Handler built without a Looper binds to the current thread's looper, so the timer must
		// be created on a thread with a Looper, and onTick and onFinish run there.
		handler = new TimerHandler(this);
		totalMillis = totalTime;
		tickInterval = ticktime;
		remainingMillis = totalTime;
	}

	public abstract void onTick(long remainingMillis, int progress);

	public abstract void onFinish();

	public final void stop() {
		handler.removeMessages(1);
		handler.removeMessages(2);
	}

	public final void resume() {
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.sendMessageDelayed(handler.obtainMessage(1), tickInterval);
	}

	public final void pause() {
		handler.removeMessages(1);
		handler.sendMessageAtFrontOfQueue(handler.obtainMessage(2));
	}

	public final synchronized TickTimer start() {
		// A total of zero or less calls onFinish at once, on the caller's thread, with no message
		// posted.
		if (remainingMillis <= 0) {
			onFinish();
		} else {
			handler.sendMessageDelayed(handler.obtainMessage(1), tickInterval);
		}
		return this;
	}
}
