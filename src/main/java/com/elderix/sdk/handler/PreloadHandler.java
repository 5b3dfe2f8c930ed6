/*
 * Keeps the prefetcher and the ad cache in step with configuration and placement messages from the
 * core. Changes to the ad list or placement config reload prefetch settings and reschedule; a
 * serving-config change also resizes the cache and reconfigures the tracker. activePlacements
 * holds the placements last reported active. Each ACTIVE_PLACEMENT message is compared with it to
 * decide whether the active groups are replaced and prefetching rescheduled, and SESSION_END
 * clears it. preloadPlacements turns placement preload requests into per-group counts for the
 * prefetcher.
 */
package com.elderix.sdk.handler;

import android.app.Service;
import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.config.AdChannel;
import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.cache.AdCore;
import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.util.ErrorLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreloadHandler implements AdCore.MessageListener {
	private AdCore core = null;
	/**
	 * Placement names from the last ACTIVE_PLACEMENT message that the ad manager recognized.
	 */
	private Set<String> activePlacements = null;

	public PreloadHandler(AdCore core) {
		this.core = core;
		this.activePlacements = new HashSet<String>();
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
			case DATA_ADLIST_CHANGED:
				this.onAdListChanged(bundle);
				break;
			case DATA_SERVING_CFG_CHANGED:
				this.onServingCfgChanged(bundle);
				break;
			case DATA_PH_CFG_CHANGED:
				this.onPhCfgChanged(bundle);
				break;
			case DATA_ASSET_READY:
				this.onAssetReady(bundle);
				break;
			case SESSION_END:
				this.activePlacements.clear();
				break;
			case ACTIVE_PLACEMENT:
				this.onActivePlacement(bundle);
			}

		} catch (Throwable e) {
			ErrorLog.report(this.core.getEventDispatcher(), e);
		}
	}

	/**
	 * Does nothing until the ad manager has a config; otherwise cache limits, prefetch settings
	 * and the tracker are updated before applyConfig is called.
	 */
	private void onServingCfgChanged(Bundle bundle) {
		AdConfig adConfig = this.core.getAdManager()
				.getAdConfig();
		if (adConfig != null) {
			this.core.getAdCache().setSize(adConfig.getCacheSize());
			this.core.getAdCache().setExpiry(adConfig.getCacheExpiry());
			this.core.getPrefetcher().refreshSettings();
			// Tracker logs go to a private app directory, which getDir creates if absent.
			File logDir = this.core.getContext().getDir("I2WEVENTS",
					Service.MODE_PRIVATE);
			this.core.getTracker().configure(this.core.getHandler(),
					adConfig, logDir);
			if (this.core.getMonitor() != null) {
				this.core.getMonitor().start();
			}
			this.core.applyConfig();
		}
	}

	private void onPhCfgChanged(Bundle bundle) throws IOException {
		this.core.getPrefetcher().refreshSettings();
		this.core.getPrefetcher().reschedule();
	}

	private void onAdListChanged(Bundle bundle) throws IOException {
		this.core.getPrefetcher().refreshSettings();
		this.core.getPrefetcher().reschedule();
	}

	private void onAssetReady(Bundle bundle) {
		this.core.getPrefetcher().setAssetReady(true);
	}

	private void onActivePlacement(Bundle bundle) throws IOException {
		String[] placements = bundle.getStringArray("placement");

		// A null array, an empty array or a single null or "" entry clears all active placements and groups.
		if (placements == null || placements.length == 0
				|| (placements.length == 1 && (placements[0] == null || placements[0].equals("")))) {
			this.activePlacements.clear();
			this.core.setActiveGroups(null);
			return;
		}

		// Worked cases, with A and B known and X unknown: previous {A,B} and new [A] is a size
		// change, so different; previous {A} and new [A] is unchanged and nothing is rescheduled;
		// previous {A} and new [X] matches nothing, empties the set and leaves active groups at
		// null.
		boolean isDifferent = false;

		Set<String> matchPlacements = new HashSet<String>();
		List<String> matchAdSources = new ArrayList<String>();

		for (int i = 0; i < placements.length; i++) {
			String placement = placements[i];

			if (placement != null && !placement.equals("")) {
				Placement p = this.core.getAdManager().getPlacement(placement);
				if (p != null) {
					if (!this.activePlacements.contains(placement)) {
						isDifferent = true;
					}

					matchPlacements.add(placement);
					// Groups are listed per placement, so two placements in one group put that
					// group in twice.
					matchAdSources.add(p.getGroup());

				} else {
					// An unknown placement resets active groups to null; the setActiveGroups below
					// replaces that when the match differs.
					this.core.setActiveGroups(null);
				}
			}
		}

		// A non-empty match whose size differs from the previous set counts as a change even if
		// every name was already active.
		if (matchPlacements.size() == 0
				|| matchPlacements.size() == this.activePlacements.size()) {
		} else {
			isDifferent = true;
		}

		this.activePlacements.clear();
		this.activePlacements.addAll(matchPlacements);

		if (isDifferent) {
			String[] activeAdSources = matchAdSources
					.toArray(new String[matchAdSources.size()]);
			this.core.setActiveGroups(activeAdSources);

			this.core.getPrefetcher().reschedule();
		}
	}

	/**
	 * Both arrays must be present, non-empty and of equal length, otherwise nothing is preloaded;
	 * null, empty or unknown placements are skipped.
	 */
	public void preloadPlacements(Bundle bundle) throws IOException {
		String[] placements = bundle.getStringArray("placement");
		int[] preloadCounts = bundle.getIntArray("preload_count");

		if (placements == null || placements.length == 0 ||
				preloadCounts == null || preloadCounts.length == 0 ||
				placements.length != preloadCounts.length) {
			return;
		}

		List<String> adSourceIds = new ArrayList<String>();
		List<Integer> adSourcePreloadCounts = new ArrayList<Integer>();

		for (int i = 0; i < placements.length; ++i) {
			String placement = placements[i];

			if (placement != null && !placement.equals("")) {
				Placement i2wPlacement = this.core.getAdManager().getPlacement(placement);

				if (i2wPlacement != null) {
					String adSourceId = i2wPlacement.getGroup();
					AdChannel.RequestPolicy adSourceLimit = this.core.getAdManager()
							.getAdChannel().getSourceLimit(adSourceId);

					int count = preloadCounts[i];
					int limited = adSourceLimit.getMaxPreloadCount();
					// Clamp: with a limit of 3, 5 becomes 3, -2 becomes 1, and 0 or 2 stay as they
					// are.
					count = count > limited ? limited : (count < 0 ? 1 : count);

					// Requests are merged per group, keeping the largest count, e.g. placements of
					// one group asking 2 and 3 give 3; the two lists stay parallel by index in
					// first-seen order.
					if (adSourceIds.contains(adSourceId)) {
						int index = adSourceIds.indexOf(adSourceId);

						if (adSourcePreloadCounts.get(index) < count) {
							adSourcePreloadCounts.set(index, count);
						}
					} else {
						adSourceIds.add(adSourceId);
						adSourcePreloadCounts.add(count);
					}
				}
			}
		}

		this.core.getPrefetcher().prefetchUnits(adSourceIds,
				adSourcePreloadCounts);
	}
}
