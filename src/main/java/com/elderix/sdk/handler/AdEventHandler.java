/*
 * Handles ad-related messages from the core: each message's integer type selects an event kind.
 * The handler then tracks ad requests, ad events and video views, runs trigger responses and
 * starts prefetches. Ad requests are also tallied per ad-source group in requestCounts and flushed
 * to the ad manager at most once per minute. A delayed task on the core's handler does this,
 * swapping in a fresh map under the instance lock. Ad removals are coalesced the same way into one
 * cache cleanup ten seconds after the first. Messages are dropped once the core is released.
 */
package com.elderix.sdk.handler;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.cache.AdCore;
import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.tracking.AdEventType;
import com.elderix.sdk.tracking.TrackingUtil;
import com.elderix.sdk.util.ErrorLog;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.model.AdSetting;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.TriggerActionRunner;
import com.elderix.sdk.triggerresponse.TriggerSource;
import com.elderix.sdk.triggerresponse.TriggerUrlBuilder;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdEventHandler implements AdCore.MessageListener {
	/**
	 * Delay before a batch of request counts is submitted: 60,000 ms.
	 */
	private final long trackingIntervalMs = 60 * 1000l;
	/**
	 * Delay between the first removal message and the cache cleanup: 10,000 ms.
	 */
	private final long removalDelayMs = 10 * 1000l;
	private AdCore core = null;
	private Map<String, Integer> requestCounts = null;
	private Map<String, String> placementIds = null;
	/**
	 * These flags are true while a cleanup (removeScheduled) or a count flush (flushScheduled) is
	 * posted, so messages arriving in that window post no second task.
	 */
	private boolean removeScheduled = false;
	private boolean flushScheduled = false;
	private Object lock = null;
	private ConcurrentHashMap<String, Boolean> flags = null;

	public AdEventHandler(AdCore core) {
		this.core = core;

		this.requestCounts = new HashMap<String, Integer>();
		this.placementIds = new HashMap<String, String>();
		this.lock = new Object();
		this.flags = new ConcurrentHashMap<String, Boolean>();
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			if (this.core.isReleased()) {
				return;
			}

			Bundle bundle = msg.getData();
			// The type is an ordinal of EventDispatcher.EventType; an out-of-range value throws
			// and is reported by the catch below like any other failure.
			EventDispatcher.EventType eventType = EventDispatcher.EventType.values()[bundle.getInt("type")];
			switch (eventType) {
			case AD_REQUEST:
				this.onAdRequest(bundle);
				break;
			case FLYING_AD_REQUEST:
				this.onFlyingAdRequest(bundle);
				break;
			case AD_EVENT:
				this.onAdEvent(bundle);
				break;
			case AD_REMOVE:
				this.scheduleUnload(bundle);
				break;
			case VIDEO_VIEW:
				this.onVideoView(bundle);
				break;
			}
		} catch (Throwable e) {
			ErrorLog.report(this.core.getEventDispatcher(), e);
		}

	}

	/**
	 * For example, removals at 0 s, 2 s and 5 s lead to one cleanUp at 10 s; the flag clears only
	 * after cleanUp returns, so a later removal starts a new window.
	 */
	private void scheduleUnload(final Bundle bundle) {
		if (!this.removeScheduled) {
			this.removeScheduled = true;

			this.core.getHandler().postDelayed(new Runnable(){
				@Override
				public void run() {
					AdEventHandler.this.core.getAdCache().cleanUp();
					AdEventHandler.this.removeScheduled = false;
				}
			}, this.removalDelayMs);
		}
	}

	private void countRequest(String placement) {
		final AdManager2 adManager = this.core.getAdManager();
		AdSetting adSetting = adManager.getAdSetting();
		if (adSetting != null) {
			// Placement-to-group lookups are cached; a placement the setting does not know is not
			// cached and is looked up again on its next request.
			if (!this.placementIds.containsKey(placement)) {
				Placement p = adSetting.findPlacement(placement);

				if (p != null) {
					this.placementIds.put(placement, p.getGroup());
				}
			}

			String adSourceId = this.placementIds.get(placement);

			// Requests for placements without a group are not counted but still start a flush
			// window below; with no ad setting, nothing is counted or scheduled.
			if (adSourceId != null) {
				// The increment takes the same lock the flush uses to swap maps, so no count lands
				// in a map already taken for submission.
				synchronized (this) {
					if (!this.requestCounts.containsKey(adSourceId)) {
						this.requestCounts.put(adSourceId, 0);
					}
					this.requestCounts.put(adSourceId,
							this.requestCounts.get(adSourceId) + 1);
				}
			}

			// Only the first request in a window posts the flush; e.g. three requests for
			// placements in group g within that minute submit {g=3} once.
			if (!this.flushScheduled) {
				this.flushScheduled = true;

				this.core.getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Map<String, Integer> requestCounts = null;

						// The map is taken and replaced before submission, so requests counted
						// meanwhile go into the next batch.
						synchronized (AdEventHandler.this) {
							requestCounts = AdEventHandler.this.requestCounts;

							AdEventHandler.this.requestCounts = new HashMap<String, Integer>();
						}

						// The adManager captured by the window's first request is used, and save
						// runs only when submitRequestCounts returns true.
						if (adManager.submitRequestCounts(requestCounts)) {
							adManager.save();
						}

						AdEventHandler.this.flushScheduled = false;
					}
				}, this.trackingIntervalMs);
			}
		}
	}

	private void onAdRequest(Bundle bundle) {
		String handleId = bundle.getString("token");
		String placement = bundle.getString("placement");
		int i2wResponsePosition = bundle.getInt("place");
		int result = bundle.getInt("result");
		long elapsedTime = bundle.getLong("elapsed_time");
		this.core.getTracker().trackAdRequest(placement, handleId, i2wResponsePosition, result,
				elapsedTime);

		// Counting happens after tracking, so a request is tracked even when it cannot be counted.
		this.countRequest(placement);
	}

	/**
	 * The group arrives under the key "group" and is prefetched directly, without tracking or
	 * counting.
	 */
	private void onFlyingAdRequest(Bundle bundle) throws IOException {
		String placement = bundle.getString("group");
		this.core.getPrefetcher().prefetchUnit(placement);
	}

	/**
	 * Click-tracking and video-progress events skip internal tracking here. Their trigger
	 * response, or the URLs the event carries, still go out.
	 */
	private boolean shouldTrack(AdEventType adEventType) {
		boolean should = true;

		switch (adEventType) {
		case CLICK_TRACKING:
		case START:
		case FIRST_QUARTILE:
		case MIDPOINT:
		case THIRD_QUARTILE:
		case COMPLETE:
		case SKIP:
		case REWIND:
		case PROGRESS:
		case PAUSE:
		case RESUME:
			should = false;
			break;
		}

		return should;
	}

	private void onAdEvent(Bundle bundle) throws IOException {
		AdEventType eventType = AdEventType.values()[bundle
				.getInt("ad_event_type")];
		String campaignId = bundle.getString("campaign_id");
		TriggerResponse response = bundle.getParcelable("response");
		String placement = bundle.getString("placement");
		String trackingSource = bundle.getString("tracking_source");

		// A missing can_tracking key allows tracking; when present, only 1 allows it, and any
		// other value suppresses both internal and external tracking while impression, click and
		// trigger handling still run.
		boolean canTrack = (!bundle.containsKey("can_tracking") || bundle
				.getInt("can_tracking") == 1);

		// Each tracking call has its own catch, so a failure in one does not stop the other or the
		// handling below.
		if (canTrack && this.shouldTrack(eventType)) {
			try {
				this.core.getTracker().trackAdEvent(eventType, TrackingUtil.eventParams(bundle));
			} catch (Exception e) {
				Logger.error(e);
			}
		}

		if (canTrack) {
			try {
				if (!TrackingUtil.skipsExternalTracking(bundle)) {
					this.core.getTracker().trackExternalAdEvent(eventType, TrackingUtil.externalEventParams(bundle));
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}

		if (eventType == AdEventType.IMPRESSION) {
			this.core.getAdRepository().onImpression(campaignId);

			Placement i2wPlacement = this.core.getAdManager().getPlacement(
					placement);

			// After an impression, the placement's group is prefetched again if the core allows
			// it; an unknown placement skips this.
			if (i2wPlacement != null && this.core.shouldPrefetch(i2wPlacement)) {
				this.core.getPrefetcher().prefetchUnit(i2wPlacement.getGroup());
			}
		} else if (eventType == AdEventType.CLICK) {
			this.core.getAdRepository().onClick(campaignId);

			if (response != null && trackingSource != null) {
				// On a click that carries a trigger response and a source, the built trigger URL
				// is first offered to the core's web view by calling its public
				// shouldOverrideUrlLoading(String) through reflection.
				Object i2wWebView = this.core.getWebView();

				if (i2wWebView != null) {
					try {
						TriggerSource source = TriggerSource.parse(trackingSource);
						String triggerUrl = TriggerUrlBuilder.build(
								response.getTrigger(), this.core
										.getAdManager(), source);

						Method method = i2wWebView.getClass().getMethod(
								"shouldOverrideUrlLoading", new Class[] { String.class });
						boolean overrided = (Boolean) method.invoke(i2wWebView,
								triggerUrl);

						// If the web view returns true, the trigger response is not executed;
						// false, or any failure such as a missing method, falls through to the
						// runner below.
						if (overrided) {
							return;
						}
					} catch (Throwable e) {
						ErrorLog.report(core.getEventDispatcher(), e);
					}
				}
			}
		}

		// Runs for every event type; the source is set before execute, and with no response
		// nothing is executed.
		try {
			TriggerActionRunner runner = new TriggerActionRunner(this.core);

			if (trackingSource != null) {
				runner.setSource(TriggerSource.parse(trackingSource));
			}

			if (response != null) {
				response.execute(runner);
			}
		} catch (Throwable e) {
			ErrorLog.report(core.getEventDispatcher(), e);
		}
	}

	/**
	 * Same order as onAdEvent without the can_tracking check: internal tracking, then external
	 * tracking unless skipped, then the trigger response, each failing separately.
	 */
	private void onVideoView(Bundle bundle) {
		try {
			this.core.getTracker().trackVideoView(TrackingUtil.videoViewParams(bundle));
		} catch (Exception e) {
			Logger.error(e);
		}
		
		try {
			if (!TrackingUtil.skipsExternalTracking(bundle)) {
				this.core.getTracker().trackExternalVideoView(TrackingUtil.externalVideoViewParams(bundle));
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		
		TriggerResponse triggerResponse = bundle.getParcelable("response");
		String trackingSource = bundle.getString("tracking_source");

		if (triggerResponse != null) {
			try {
				TriggerActionRunner runner = new TriggerActionRunner(this.core);

				if (trackingSource != null) {
					runner.setSource(TriggerSource.parse(trackingSource));
				}

				triggerResponse.execute(runner);
			} catch (Throwable e) {
				ErrorLog.report(core.getEventDispatcher(), e);
			}
		}
	}

	/**
	 * Returns only the current one-minute window's count, 0 if the group has none; counts already
	 * flushed are no longer in the map.
	 */
	public int getRequestCount(String adSourceId) {
		synchronized (this) {
			int count = 0;
			if (!this.requestCounts.containsKey(adSourceId)) {
				count = 0;
			} else {
				count = this.requestCounts.get(adSourceId);
			}

			return count;
		}
	}

	/**
	 * Returns the live map of the current window, not a copy; after the next flush it is replaced
	 * and no longer receives increments.
	 */
	public Map<String, Integer> getRequestCounts() {
		return this.requestCounts;
	}

	public Object getLock() {
		return lock;
	}

	public ConcurrentHashMap<String, Boolean> getFlags() {
		return this.flags;
	}
}
