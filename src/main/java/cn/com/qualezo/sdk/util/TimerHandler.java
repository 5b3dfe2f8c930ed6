/*
 * Performs each countdown step of a TickTimer on the handler's thread, holding the timer's lock so
 * ticks and start do not overlap.
 */
package cn.com.qualezo.sdk.util;

import android.os.Handler;
import android.os.Message;

class TimerHandler extends Handler {
	final TickTimer timer;

	TimerHandler(TickTimer timer) {
		this.timer = timer;
	}

	@Override
	public void handleMessage(Message msg) {
		synchronized (timer) {
			if (msg.what == 1) {
				// With total 10000 and interval 3000, ticks report 7000 (30%) and 4000 (60%); then
				// remaining 1000 is below the interval, so the handler waits 1000 with no tick,
				// and the next step reaches -2000 and finishes.
				timer.remainingMillis -= timer.tickInterval;
				if (timer.remainingMillis <= 0) {
					timer.onFinish();
				} else if (timer.remainingMillis < timer.tickInterval) {
					// no tick, just delay until finish
					sendMessageDelayed(obtainMessage(1),
							timer.remainingMillis);
				} else {
					// Percentage of time elapsed, rounded down by integer division; totalMillis is
					// above zero here because start finishes at once otherwise.
					long rm = (100 * (timer.totalMillis - timer.remainingMillis))
							/ timer.totalMillis;
					timer.onTick(timer.remainingMillis, new Long(rm).intValue());
					sendMessageDelayed(obtainMessage(1), timer.tickInterval);
				}
			} else if (msg.what == 2) {
			}
		}
	}
}
