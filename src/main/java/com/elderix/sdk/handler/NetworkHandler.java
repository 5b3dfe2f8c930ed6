/*
 * Reacts to connectivity and download-strategy messages from the core. A network change updates
 * the core's network type and notifies its listener, then starts or stops the monitor. It then
 * either flushes, syncs and resumes downloads, or pauses them. Messages are ignored once the core
 * is released.
 */
package com.elderix.sdk.handler;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.cache.AdCore;
import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.net.NetworkUtil;
import com.elderix.sdk.util.ErrorLog;

import java.io.IOException;

public class NetworkHandler implements AdCore.MessageListener {
	private AdCore core = null;

	public NetworkHandler(AdCore core) {
		this.core = core;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			if (this.core.isReleased()) {
				return;
			}

			Bundle bundle = msg.getData();
			// The type is an ordinal of EventDispatcher.EventType; event types other than these
			// two are ignored.
			EventDispatcher.EventType eventType = EventDispatcher.EventType.values()[bundle.getInt("type")];
			switch (eventType) {
			case NETWORK_CHANGED:
				this.onNetworkChanged(bundle);
				break;
			case DOWNLOAD_STRATEGY_CHANGED:
				this.onDownloadStrategyChanged(bundle);
				break;
			}

		} catch (Throwable e) {
			ErrorLog.report(this.core.getEventDispatcher(), e);
		}
	}

	private void onNetworkChanged(Bundle bundle) {
		int networkType = bundle.getInt("network_type");

		this.core.setNetworkType(networkType);
		this.core.getNetworkListener().onNetworkChanged(networkType);

		// Connectivity is decided from the type value alone, and this one result drives both the
		// monitor and the download branch.
		boolean isConnected = NetworkUtil.isConnected(networkType);
		
		if (this.core.getMonitor() != null) {
			if (isConnected) {
				this.core.getMonitor().start();
			} else {
				this.core.getMonitor().stop();
			}
		}

		if (isConnected) {
			// On reconnect, pending events are flushed before sync and the download resume.
			if (this.core.hasPendingEvents()) {
				this.core.flushEvents();
			}
			
			this.core.sync();
			this.core.resumeDownloads();
		} else {
			this.core.pauseDownloads();
		}
	}

	/**
	 * Prefetch settings are reloaded before the reschedule.
	 */
	private void onDownloadStrategyChanged(Bundle bundle) throws IOException {
		this.core.getPrefetcher().refreshSettings();
		this.core.getPrefetcher().reschedule();
	}
}
