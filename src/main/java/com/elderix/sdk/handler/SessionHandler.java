/*
 * Drives the session lifecycle and periodic work for the core. Session start and end update the
 * session state, tracking, cache and pending events. A background fetch runs the fetch task and
 * reports device status, and preload messages are tracked and passed to the core. An ad-mode
 * change starts the core if it is not running. Session start also re-arms a repeating wakeup alarm
 * that broadcasts to ScheduleReceiver at the configured interval.
 */
package com.elderix.sdk.handler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.config.AdChannel;
import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.cache.AdCore;
import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.util.AdStateUtil;
import com.elderix.sdk.util.Connectivity;
import com.elderix.sdk.util.DeviceInfo;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.DeviceUtils2;
import com.elderix.sdk.util.ErrorLog;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.ScheduleReceiver;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

public class SessionHandler implements AdCore.MessageListener {
	private AdCore core = null;

	public SessionHandler(AdCore core) {
		this.core = core;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			if (this.core.isReleased()) {
				return;
			}

			Bundle bundle = msg.getData();
			EventDispatcher.EventType eventType = EventDispatcher.EventType.values()[bundle.getInt("type")];
			switch (eventType) {
			case SESSION_START:
				this.onSessionStart(bundle);
				break;
			case SESSION_END:
				this.onSessionEnd(bundle);
				break;
			case TASK_BACKGROUND_FETCH:
				this.onBackgroundFetch(bundle);
				break;
			case PRELOAD_PROCESS:
				this.onPreload(bundle);
				break;
			case AD_MODE_CHANGED:
				startIfNotStarted(this.core, this.core.getAdManager());
				break;
			}
		} catch (Throwable e) {
			ErrorLog.report(this.core.getEventDispatcher(), e);
		}
	}

	private void onSessionStart(Bundle bundle) {
		// Session state is set to 1 at start and 2 at end.
		this.core.setSessionState(1);
		this.core.getTracker().trackSessionStart(DeviceInfo.describe(this.core.getContext()),
				Connectivity.currentType());
		this.scheduleAlarm();

		this.core.sync();
		// Sync runs before pending events are flushed.
		this.flushIfPending();
		
		if (SdkConfig.debug && this.core.getMonitor() != null) {
			this.core.getMonitor().show("Session open: Core verion["+DeviceUtils2.getCoreVersion()+"]");
		}
	}

	private void onSessionEnd(Bundle bundle) throws IOException {
		this.core.setSessionState(2);
		this.core.getTracker().trackSessionEnd(bundle.getInt("duration"));
		this.core.getAdCache().cleanUp();
		this.flushIfPending();
		
		// An empty array, not null, becomes the active groups when the session ends, and
		// prefetching is rescheduled afterwards.
		this.core.setActiveGroups(new String[]{});
		
		this.core.getPrefetcher().reschedule();
	}

	private void onBackgroundFetch(Bundle bundle) {
		// Nothing runs when the core disallows fetching, including the sync and the device report.
		if (!this.core.canFetch()) {
			return;
		}

		this.core.getFetchTask().run(this.core);

		this.core.sync();

		AdManager2 adManager = this.core
				.getAdManager();

		if (adManager.getAdConfig() != null) {
			AdChannel adChannel = adManager.getAdChannel();

			if (adChannel != null) {
				// Device status is reported only with a config, a channel and device reporting
				// enabled.
				if (this.core.getTracker() != null && adChannel != null && adChannel.isDeviceReportEnabled()) {
					long memory = DeviceInfoProvider
							.freeSpace(DeviceInfoProvider.get(this.core.getContext()).getStorageDir());

					// Free space is divided by 1024 twice, so 5,242,880 becomes 5; -1 passes
					// through unchanged.
					if(memory != -1) {
						memory = (int)(memory / 1024 / 1024);
					}
					
					DeviceInfo.Snapshot deviceInfo = DeviceInfo
							.snapshot(this.core.getContext());
					
					this.core.getTracker().trackDeviceStatus(deviceInfo.state.toString(),
							deviceInfo.detail, (int) memory);
				}

				// Pending events are flushed only when AdStateUtil.check returns false.
				if (!AdStateUtil
						.check(this.core.getState(), this.core, adChannel)) {
					this.flushIfPending();
				}
			}
		}
	}

	private void flushIfPending() {
		if (this.core.hasPendingEvents()) {
			this.core.flushEvents();
		}
	}

	/**
	 * Returns without scheduling when there is no config or no schedule.
	 */
	public void scheduleAlarm() {
		AdManager2 adManager = this.core
				.getAdManager();
		long triggerAtMillis = 0;

		if (adManager.getAdConfig() == null) {
			return;
		}

		AdConfig adConfig = adManager.getAdConfig();

		if (adConfig.getSchedule() == null) {
			return;
		}

		triggerAtMillis = adConfig.getSchedule().getInterval();

		Intent intent = new Intent(this.core.getContext(), ScheduleReceiver.class);
		// Request code 0 and the same intent give the same PendingIntent on each call, so the
		// cancel below removes any alarm set by an earlier call before the new one is armed.
		PendingIntent sender = PendingIntent.getBroadcast(this.core.getContext(), 0,
				intent, PendingIntent.FLAG_IMMUTABLE);

		AlarmManager am = (AlarmManager) this.core.getContext().getSystemService(
				Context.ALARM_SERVICE);

		am.cancel(sender);

		// Java time zero to now
		long cur = Calendar.getInstance().getTimeInMillis();
		// The first trigger is now, then it repeats every interval milliseconds read from the
		// schedule; RTC_WAKEUP wakes the device.
		am.setRepeating(AlarmManager.RTC_WAKEUP, cur, triggerAtMillis, sender);
	}

	private void onPreload(Bundle bundle) throws IOException {
		String[] placements = bundle.getStringArray("placement");
		int[] preloadCounts = bundle.getIntArray("preload_count");

		// Bad input is only logged; tracking and core.preload still receive the arrays as given,
		// nulls included.
		if (placements == null || placements.length == 0 ||
				preloadCounts == null || preloadCounts.length == 0 ||
				placements.length != preloadCounts.length) {
			Logger.warn(
					"Preload param incorrect, placements: %s, counts: %s",
					placements == null?"null":Arrays.toString(placements),
					preloadCounts == null?"null":Arrays.toString(preloadCounts));
		}

		this.core.getTracker().trackPreload(placements, preloadCounts);

		this.core.preload(bundle);
	}

	/**
	 * Calls start only while the core reports it is not yet started.
	 */
	private void startIfNotStarted(AdCore core, AdManager2 adManager) {
		if (!core.isStarted()) {
			core.start();
		}
	}
}
