/*
 * Runs a staged refresh of the SDK's remote configuration and records each step's timing and
 * outcome. update() builds a task chain that runs geo info, ad serving config and placement
 * hierarchy in sequence. It then runs asset download, ad source config (followed by a hotpatch or
 * prefetch step), tag settings and audience tags together. Every step receives the same FlowLog,
 * marks itself started, sets a final state and resolves its own chain with that log, and a
 * repeating 30-second timer dispatches CONFIG_UPDATE_FINISH until the chain's always callback
 * cancels it, clears the updating flag and possibly starts a forced rerun.
 */
package com.elderix.sdk.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.elderix.task.TaskCallback;
import com.elderix.task.TaskChain;
import com.elderix.task.Task2;
import com.elderix.task.TaskFactory;
import com.elderix.task.TaskListener;
import com.elderix.task.impl.TaskChainImpl;
import com.elderix.task.result.TaskError;
import com.elderix.task.result.TaskPayload;
import com.elderix.task.result.TaskResults;
import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.config.SdkInfo;
import com.elderix.sdk.cache.AdCore;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.cache.EventDispatcher.EventType;
import com.elderix.sdk.net.CacheEntry;
import com.elderix.sdk.net.HttpDispatcher.JsonCallback;
import com.elderix.sdk.net.DownloadQueue.DownloadListener2;
import com.elderix.sdk.net.DownloadQueue.DownloadRequest;
import com.elderix.sdk.net.NetworkUtil;
import com.elderix.sdk.util.CollectionUtils;
import com.elderix.sdk.util.ConfigUrls;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.DeviceUtils2;
import com.elderix.sdk.util.ErrorLog;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.provider.AdRepository;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUpdater {

	/**
	 * The update steps a FlowLog is keyed on; NONE is only the default of a fresh FlowEntry and is
	 * never passed to the log by this class.
	 */
	private enum UpdateFlow {
		NONE,
		GEO_INFO,
		AD_SERVING_CONFIG,
		ASSETS,
		PLACEMENT_HIERARCHY,
		AD_SOURCE_CONFIG,
		HOTPATCH,
		PREPARE,
		TAG_SETTING,
		AUDIENCE_USER_TAG
	}

	/**
	 * Outcome of one step. NONE stays until setState is called, DOES_NOT_NEED_UPDATE marks a step
	 * that skipped its request, and only SUCCESS counts for isSucceeded and the debug toast.
	 */
	private enum UpdateState {
		NONE,
		SUCCESS,
		FAILED,
		DOES_NOT_NEED_UPDATE
	}

	/**
	 * Timing record for one step in wall-clock milliseconds; toString reports their difference,
	 * e.g. start 1000 and end 1350 print total[350 ms].
	 */
	class FlowEntry {

		UpdateFlow flow = UpdateFlow.NONE;
		UpdateState state = UpdateState.NONE;
		long startTime = 0;
		long endTime = 0;

		@Override
		public String toString() {

			StringBuilder sb = new StringBuilder();

			sb.append("Flow[").append(flow.toString()).append("] ")
				.append("State[").append(state).append("] ")
				.append("start[").append(startTime).append("] ")
				.append("end[").append(endTime).append("] ")
				.append("total[").append(endTime - startTime).append(" ms").append("]");

			return sb.toString();

		}

	}

	/**
	 * Per-run log shared by every step of one update; each update() call makes a new one, and the
	 * parallel steps write into this plain HashMap from their own callbacks.
	 */
	class FlowLog extends HashMap<UpdateFlow, FlowEntry> {

		private static final long serialVersionUID = 1L;

		/**
		 * Only the first start of a step is recorded, so a second markStarted for the same flow
		 * keeps the original start time.
		 */
		public void markStarted(UpdateFlow flow) {

			if(!containsKey(flow)) {

				FlowEntry flowEntry = new FlowEntry();

				flowEntry.flow = flow;
				flowEntry.startTime = System.currentTimeMillis();

				put(flow, flowEntry);

			}

		}

		/**
		 * A state for a step that was never started is ignored, so each step must call markStarted
		 * before setState; endTime is overwritten each time a state is set.
		 */
		public void setState(UpdateFlow flow, UpdateState state) {

			if(containsKey(flow)) {

				get(flow).state = state;
				get(flow).endTime = System.currentTimeMillis();

				// Posting to the handler moves the Toast onto that handler's thread, since
				// setState is called from network and download callbacks.
				if (SdkConfig.DEBUG && state == UpdateState.SUCCESS) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(sdk.getContext(), "Update config: " + flow.toString(), Toast.LENGTH_SHORT).show();
						}
					});
				}

			}

		}

		/**
		 * An unknown step reports false, so a step that never ran counts the same as one that
		 * failed or was skipped.
		 */
		public boolean isSucceeded(UpdateFlow flow) {

			if(containsKey(flow)) {
				return (get(flow).state == UpdateState.SUCCESS);
			}

			return false;

		}

		/**
		 * Durations are summed, so two parallel steps of 300 ms and 200 ms give Total Time[500 ms]
		 * even if the run took nearer 300 ms; an empty log gives an empty string.
		 */
		@Override
		public String toString() {

			StringBuilder sb = new StringBuilder();

			if (size() > 0) {

				long total = 0;

				for (FlowEntry entry : values()) {
					sb.append(entry).append("\n");
					total = total + (entry.endTime - entry.startTime);
				}

				sb.append("Total Time[").append(total).append(" ms]").append("\n");

			}

			return sb.toString();
		}

	}

	/**
	 * Delay in milliseconds before the first timeout report and between repeats.
	 */
	private final int timeoutMs = 30000;
	private AdCore sdk = null;
	private AdManager2 config = null;
	/**
	 * True from the check in update() until the chain's always callback; read and written only
	 * under this object's lock, so two update() calls cannot run chains at the same time.
	 */
	private boolean updating = false;
	/**
	 * Taken from the SDK on the first update(); the timeout runnable and debug toasts post to it.
	 */
	private Handler handler = null;
	/**
	 * SystemClock.elapsedRealtime of the last finished run, 0 before any run finishes;
	 * shouldUpdate uses it to allow at most one run per minute.
	 */
	private long lastUpdateTime = 0;

	/**
	 * Sends the same CONFIG_UPDATE_FINISH event as normal completion, so listeners get it even
	 * while a step is still pending; it keeps rescheduling itself until the always callback
	 * removes it.
	 */
	private Runnable timeoutRunnable = new Runnable() {

		public void run() {

			Bundle data = new Bundle();
			data.putInt("type", EventType.CONFIG_UPDATE_FINISH.ordinal());
			sdk.getEventDispatcher().dispatch(data);

			// report again in case the update has not finished yet
			handler.postDelayed(timeoutRunnable, timeoutMs);

		}

	};

	/**
	 * The handler is not fetched here but on the first update().
	 */
	public ConfigUpdater(AdCore sdk) {
		this.sdk = sdk;
		this.config = sdk.getAdManager();
	}

	/**
	 * A call while a run is in progress returns at once and is not queued. Only the check-and-set
	 * is done under the lock; the chain is built and started outside it.
	 */
	public void update() {

		synchronized(this) {

			if (this.updating) {
				return;
			}

			this.updating = true;

		}

		if (SdkConfig.DEBUG) {
			Logger.info("Update config begin");
		}

		if (handler == null) {
			handler = sdk.getHandler();
		}

		FlowLog flow = new FlowLog();
		TaskChain<FlowLog, Object, Object> chain =
				new TaskChainImpl<FlowLog, Object, Object>();

		// Each then() step receives the FlowLog resolved by the previous one, and the parallel
		// group starts only after the placement hierarchy step resolves, which
		// fetchAdSourceAndBranch relies on when it reads that state.
		chain
				.task()
				.then(geoInfoFactory())
				.then(adServingConfigFactory())
				.then(placementHierarchyFactory())
				.then(createTaskFactory())
				.always(new TaskCallback<TaskResults, TaskPayload>() {
					@Override
					public void onComplete(Task2.Context ctx, TaskResults results, TaskPayload payload) {

						// The pending timeout repost is removed before this run's own finish event
						// is sent.
						handler.removeCallbacks(timeoutRunnable);

						Bundle data = new Bundle();
						data.putInt("type", EventType.CONFIG_UPDATE_FINISH.ordinal());
						sdk.getEventDispatcher().dispatch(data);

						if (SdkConfig.DEBUG) {
							Logger.info("Update config result: \n%s", results.get(0).getResult().toString());
						}

						// The time is recorded before the flag is cleared, so shouldUpdate does
						// not see an idle updater carrying the previous run's timestamp.
						lastUpdateTime = SystemClock.elapsedRealtime();
						synchronized(ConfigUpdater.this) {
							ConfigUpdater.this.updating = false;
						}

						// forceUpdate clears the update-required flag before calling update(), so
						// this check triggers again only if something sets the flag during the
						// next run.
						if (config.isUpdateRequired()) {
							forceUpdate();
						}
					}
				});

		// The timeout is posted before resolve, so a chain that finishes synchronously still
		// removes it in the always callback.
		handler.postDelayed(timeoutRunnable, timeoutMs);
		chain.resolve(flow);
	}

	public synchronized boolean isUpdating() {
		return updating;
	}

	/**
	 * A run in progress counts as true. Otherwise nothing is suggested within 60000 ms of the last
	 * finish or without a network, and the first needed item in the order below returns true. Geo
	 * info and ad serving config are checked even when ads are disabled, the rest only when the ad
	 * config is enabled.
	 */
	public boolean shouldUpdate() {

		synchronized(this) {
			if (this.updating) {
				return true;
			}
		}

		// With lastUpdateTime 0 the gap is the time since boot, e.g. elapsedRealtime 45000 gives
		// 45000 < 60000 and returns false during the first minute after boot.
		if (Math.abs(SystemClock.elapsedRealtime() - lastUpdateTime) < 60000) {
			return false;
		}

		if (!NetworkUtil.isNetworkReady(sdk.getAppContext())) {
			return false;
		}

		if (config.needsGeoInfo()) {
			return true;
		}

		if (config.needsAdServingConfig()) {
			return true;
		}

		if (!config.getAdConfig().isEnabled()) {
			return false;
		}

		if (!config.isAssetsUpdated()) {
			return true;
		}

		if (config.needsPlacementHierarchy()) {
			return true;
		}

		if (sdk.getAdRepository().needsAdListRefresh()) {
			return true;
		}

		if (config.needsTagSettings()) {
			return true;
		}

		if (config.needsAudienceTags()) {
			return true;
		}

		// A stale ad list or a repository that is not ready also triggers a run.
		if (sdk.getAdRepository().isAdListStale() || !sdk.getAdRepository().ready) {
			return true;
		}

		return false;

	}

	/**
	 * Marks geo info, ad serving config and assets as needed and empties the repository's database
	 * and profiles before starting. If a run is in progress, the flags are set but update()
	 * returns without a new chain; clearing update-required first stops the always callback from
	 * calling this again in a loop.
	 */
	public void forceUpdate() {

		config.setGeoInfoNeeded(true);
		config.setAdServingNeeded(true);
		config.setAssetsNeeded(true);
		sdk.getAdRepository().clearDatabase();
		sdk.getAdRepository().clearProfiles();
		config.setUpdateRequired(false);

		update();

	}

	/**
	 * The three sequential factories create their step only when the chain reaches it, passing in
	 * the previous step's FlowLog.
	 */
	private TaskFactory<FlowLog, FlowLog, Object, Object> geoInfoFactory() {
		return new TaskFactory<FlowLog, FlowLog, Object, Object>() {
			@Override
			public Task2<FlowLog, Object, Object> create(FlowLog flow) {
				return fetchGeoInfo(flow);
			}
		};
	}

	private TaskFactory<FlowLog, FlowLog, Object, Object> adServingConfigFactory() {
		return new TaskFactory<FlowLog, FlowLog, Object, Object>() {
			@Override
			public Task2<FlowLog, Object, Object> create(FlowLog flow) {
				return fetchAdServingConfig(flow);
			}
		};
	}

	private TaskFactory<FlowLog, FlowLog, Object, Object> placementHierarchyFactory() {
		return new TaskFactory<FlowLog, FlowLog, Object, Object>() {
			@Override
			public Task2<FlowLog, Object, Object> create(FlowLog flow) {
				return fetchPlacementHierarchy(flow);
			}
		};
	}

	/**
	 * Builds the parallel stage; the group's TaskResults is what the always callback logs in debug
	 * builds.
	 */
	private TaskFactory<FlowLog, TaskResults, TaskPayload, TaskError> createTaskFactory() {
		return new TaskFactory<FlowLog, TaskResults, TaskPayload, TaskError>() {
			@Override
			public Task2<TaskResults, TaskPayload, TaskError> create(FlowLog flow) {
				return new com.elderix.task.impl.TaskGroup().whenAll(
						downloadAssets(flow),
						fetchAdSourceAndBranch(flow),
						fetchTagSettings(flow),
						fetchAudienceUserTags(flow));
			}
		};
	}


	/**
	 * Resolves at once when geo info is not needed. A null URL from ConfigUrls also ends the step
	 * without a request, storing an empty geo list and marking the step not needed rather than
	 * failed. Otherwise one GET is made and the chain is resolved once, from the finally block on
	 * success or from onError.
	 */
	private Task2<FlowLog, Object, Object> fetchGeoInfo(final FlowLog flow) {

		flow.markStarted(UpdateFlow.GEO_INFO);

		final com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object> chain = new com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object>();

		if (!config.needsGeoInfo()) {

			flow.setState(UpdateFlow.GEO_INFO, UpdateState.DOES_NOT_NEED_UPDATE);

			return chain.resolve(flow);

		} else {

			// Update GeoInfo
			String geoInfoUrl = ConfigUrls.geoInfoUrl(sdk, config);

			if (geoInfoUrl == null) {

				config.setGeoInfo(new ArrayList<String>());
				flow.setState(UpdateFlow.GEO_INFO, UpdateState.DOES_NOT_NEED_UPDATE);

				return chain.resolve(flow);

			} else {

				sdk.getHttpDispatcher().get(geoInfoUrl, null, new JsonCallback() {
					@Override
					public void onSuccess(JSONObject result) {
						// A throw while applying is logged through the event dispatcher and counts
						// as FAILED; the finally block still resolves the chain so the next step
						// runs.
						try {

							if (config.applyGeoInfo(result)) {
								flow.setState(UpdateFlow.GEO_INFO, UpdateState.SUCCESS);
							} else {
								flow.setState(UpdateFlow.GEO_INFO, UpdateState.FAILED);
							}

						} catch (Throwable t) {

							flow.setState(UpdateFlow.GEO_INFO, UpdateState.FAILED);
							ErrorLog.log(ConfigUpdater.this.sdk.getEventDispatcher(), t);

						} finally {
							chain.resolve(flow);
						}
					}

					@Override
					public void onError(int errorCode) {
						Logger.warn("Update geogrphic info failed: %d", errorCode);
						flow.setState(UpdateFlow.GEO_INFO, UpdateState.FAILED);
						chain.resolve(flow);
					}
				});

			}

		}

		return chain;

	}

	/**
	 * Picks one of two URL forms by SdkConfig.USE_CRYSTAL, issues a GET and applies the JSON to
	 * the manager; every failure path still resolves the chain, so later steps run with the
	 * previous config.
	 */
	private Task2<FlowLog, Object, Object> fetchAdServingConfig(final FlowLog flow) {

		flow.markStarted(UpdateFlow.AD_SERVING_CONFIG);

		final com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object> chain = new com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object>();

		if (!config.needsAdServingConfig()) {

			flow.setState(UpdateFlow.AD_SERVING_CONFIG, UpdateState.DOES_NOT_NEED_UPDATE);

			return chain.resolve(flow);

		} else {

			String url = null;

			if (SdkConfig.USE_CRYSTAL) {

				// The query carries the crystal id, the app's version code, SdkInfo.VERSION, the
				// group id, a test flag that is 1 when the user is in the group and 0 otherwise,
				// and the user group.
				url = String.format("%s?crystalId=%s&av=%s&sv=%s&gid=%s&test=%s&ug=%s", 
						SdkConfig.CRYSTAL_URL, 
						this.config.getCrystalId(),
						DeviceUtils2.getVersionCode(sdk.getContext()),
						String.valueOf(SdkInfo.VERSION),
						String.valueOf(this.config.getGroupId()),
						String.valueOf((this.config.isInUserGroup() ? 1 : 0)),
						this.config.getUserGroup());

			} else {
				// Example: crystal id abc gives CONFIG_URL followed by /abc.json.
				url = String.format("%s/%s.json", SdkConfig.CONFIG_URL, sdk.getAdManager().getCrystalId());
			}

			sdk.getHttpDispatcher().get(url, null, new JsonCallback() {
				@Override
				public void onSuccess(JSONObject result) {

					try {

						if (config.applyAdServingConfig(result)) {

							AdConfig adCfg = config.getAdConfig();

							AdRepository repo = sdk.getAdRepository();

							// Only a config version above the stored last version makes the
							// manager reset it; an equal or lower version leaves it unchanged.
							if (adCfg.getVersion() > config.getLastVersion()) {
								config.resetLastVersion();
							}

							// The new config's ad list guard time, source refresh time and source tag
							// are pushed to the repository before the step is marked SUCCESS.
							repo.updateSettings(adCfg.getAdListGuardTime(), adCfg.getSourceRefreshTime(), adCfg.getSourceTag());
							flow.setState(UpdateFlow.AD_SERVING_CONFIG, UpdateState.SUCCESS);

						} else {
							flow.setState(UpdateFlow.AD_SERVING_CONFIG, UpdateState.FAILED);
						}

					} catch (Throwable t) {

						flow.setState(UpdateFlow.AD_SERVING_CONFIG, UpdateState.FAILED);
						ErrorLog.log(ConfigUpdater.this.sdk.getEventDispatcher(), t);

					} finally {
						chain.resolve(flow);
					}

				}

				@Override
				public void onError(int errorCode) {
					Logger.warn("Update ad serving config failed : %d", errorCode);
					flow.setState(UpdateFlow.AD_SERVING_CONFIG, UpdateState.FAILED);
					chain.resolve(flow);
				}
			});

			return chain;

		}

	}

	/**
	 * Skips when there is no ad config, ads are disabled, the config version is 0, or the assets
	 * are already marked updated. Otherwise it deletes any previous zip and queues a download; the
	 * chain stays pending until the queue calls the listener's onFailed or onCompleted.
	 */
	private Task2<FlowLog, Object, Object> downloadAssets(final FlowLog flow) {

		flow.markStarted(UpdateFlow.ASSETS);

		final com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object> chain = new com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object>();

		if (config.getAdConfig() == null) {

			flow.setState(UpdateFlow.ASSETS, UpdateState.DOES_NOT_NEED_UPDATE);

			return chain.resolve(flow);

		} else {

			if (!config.getAdConfig().isEnabled()) {

				flow.setState(UpdateFlow.ASSETS, UpdateState.DOES_NOT_NEED_UPDATE);

				return chain.resolve(flow);

			}

			if (config.getAdConfig().getVersion() == 0) {

				flow.setState(UpdateFlow.ASSETS, UpdateState.DOES_NOT_NEED_UPDATE);

				return chain.resolve(flow);

			}

			if (config.isAssetsUpdated()) {

				flow.setState(UpdateFlow.ASSETS, UpdateState.DOES_NOT_NEED_UPDATE);

				return chain.resolve(flow);

			} else {

				final long start = System.currentTimeMillis();

				final String url = sdk.getAdManager().getAdConfig().getAssetUrl();
				// The zip path is the device file prefix plus _assets.zip; an old copy is removed
				// before the download.
				final File f = new File(DeviceInfoProvider.forContext(sdk.getContext()).getFilePrefix() + "_assets.zip");

				if (f.exists()) {
					f.delete();
				}

				CacheEntry entry = new CacheEntry();
				entry.setGroup(DownloadRequest.DEFAULT);
				entry.setUrl(url);
				// The destination path is stored in the entry's content type, and onCompleted
				// reads it back from there to find the zip to extract.
				entry.setContentType(DeviceInfoProvider.forContext(sdk.getContext()).getFilePrefix() + "_assets.zip");
				entry.setPayload(new DownloadListener2() {

					@Override
					public boolean accept(CacheEntry entry) {
						return true;
					}

					@Override
					public void onStarted(CacheEntry entry) {

					}

					@Override
					public void onFailed(CacheEntry entry, int errorCode, long size) {

						Logger.warn("Assets Download Faild %s (%d ms)", url, System.currentTimeMillis() - start);

						flow.setState(UpdateFlow.ASSETS, UpdateState.FAILED);
						chain.resolve(flow);
						// The core gets the queue's error code, after the chain has been resolved.
						sdk.onAssetResult(entry, size, errorCode);

					}

					@Override
					public void onCompleted(CacheEntry entry, long size) {

						String unzipPath = entry.getContentType();
						boolean unzip = unzipAssets(unzipPath);

						// Only a successful extraction records status "Y" with the current config
						// version; a failed unzip leaves the status unchanged.
						if (unzip) {
							long version = config.getAdConfig().getVersion();
							sdk.getAdManager().setAssetsStatus("Y", version);
							flow.setState(UpdateFlow.ASSETS, UpdateState.SUCCESS);
						} else {
							Logger.warn("Assets unzip failed ... (%d ms)", System.currentTimeMillis() - start);
							flow.setState(UpdateFlow.ASSETS, UpdateState.FAILED);
						}

						chain.resolve(flow);
						// The core is told -1 here whether or not extraction succeeded; the step
						// state set above carries the unzip outcome.
						sdk.onAssetResult(entry, size, -1);

					}

				});

				sdk.getDownloadQueue().enqueue(entry);

			}

		}

		return chain;

	}

	/**
	 * Fetches the hierarchy only when needed; its SUCCESS state is read later by
	 * fetchAdSourceAndBranch to choose the hotpatch branch.
	 */
	private Task2<FlowLog, Object, Object> fetchPlacementHierarchy(final FlowLog flow) {

		flow.markStarted(UpdateFlow.PLACEMENT_HIERARCHY);

		final com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object> chain = new com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object>();

		if (!config.needsPlacementHierarchy()) {

			flow.setState(UpdateFlow.PLACEMENT_HIERARCHY, UpdateState.DOES_NOT_NEED_UPDATE);

			return chain.resolve(flow);

		} else {

			final String url = this.config.getPlacementHierarchyUrl();

			sdk.getHttpDispatcher().get(url, null, new JsonCallback() {
				@Override
				public void onSuccess(JSONObject result) {
					try {

						if (config.applyPlacementHierarchy(result)) {
							flow.setState(UpdateFlow.PLACEMENT_HIERARCHY, UpdateState.SUCCESS);
						} else {
							flow.setState(UpdateFlow.PLACEMENT_HIERARCHY, UpdateState.FAILED);
						}

					} catch (Throwable t) {

						flow.setState(UpdateFlow.PLACEMENT_HIERARCHY, UpdateState.FAILED);
						ErrorLog.log(ConfigUpdater.this.sdk.getEventDispatcher(), t);

					} finally {
						chain.resolve(flow);
					}
				}

				@Override
				public void onError(int errorCode) {
					Logger.warn("Update placement hierarchy failed: %d", errorCode);
					flow.setState(UpdateFlow.PLACEMENT_HIERARCHY, UpdateState.FAILED);

					chain.resolve(flow);

				}
			});

		}

		return chain;

	}

	/**
	 * Runs only when the repository asks for an ad list refresh and hands the JSON to the
	 * repository; the state set here helps choose the branch in fetchAdSourceAndBranch.
	 */
	private Task2<FlowLog, Object, Object> fetchAdSourceConfig(final FlowLog flow) {

		flow.markStarted(UpdateFlow.AD_SOURCE_CONFIG);

		final com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object> chain = new com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object>();

		if (!sdk.getAdRepository().needsAdListRefresh()) {

			flow.setState(UpdateFlow.AD_SOURCE_CONFIG, UpdateState.DOES_NOT_NEED_UPDATE);

			return chain.resolve(flow);

		} else {

			// Example: base URL B, crystal id c1 and app key k2 give B/c1/k2.
			final String url = String.format("%s/%s/%s", this.config.getAdConfig().getBaseUrl(), this.config.getCrystalId(), this.config.getAppKey());

			sdk.getHttpDispatcher().get(url, null, new JsonCallback() {
				@Override
				public void onSuccess(JSONObject result) {
					try {

						// optString returns an empty string for a missing field, so a response
						// without providers is logged in full; a throw here is logged and does not
						// change the step result.
						try {
							String providers = result.optString("providers");
							if (providers.isEmpty()) {
								Logger.info(result.toString());
							}
						} catch (Exception e) {
							Logger.error(e);
						}

						if (sdk.getAdRepository().updateAdSource(result)) {
							flow.setState(UpdateFlow.AD_SOURCE_CONFIG, UpdateState.SUCCESS);
						} else {
							flow.setState(UpdateFlow.AD_SOURCE_CONFIG, UpdateState.FAILED);
						}

					} catch (Throwable t) {

						flow.setState(UpdateFlow.AD_SOURCE_CONFIG, UpdateState.FAILED);
						ErrorLog.log(ConfigUpdater.this.sdk.getEventDispatcher(), t);

					} finally {
						chain.resolve(flow);
					}
				}

				@Override
				public void onError(int errorCode) {
					Logger.warn("Update ad source config failed : %d", errorCode);
					flow.setState(UpdateFlow.AD_SOURCE_CONFIG, UpdateState.FAILED);

					chain.resolve(flow);

				}
			});

		}

		return chain;

	}

	/**
	 * Runs the ad source step and then exactly one follow-up, and resolves the returned chain with
	 * the follow-up's log, so the parallel group waits for both. This method marks no step of its
	 * own.
	 */
	private Task2<FlowLog, Object, Object> fetchAdSourceAndBranch(final FlowLog flow) {
		// resolved once the hotpatch or prepare step following the ad source config is done
		final com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object> chain = new com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object>();

		Task2<FlowLog, Object, Object> adSource = fetchAdSourceConfig(flow);
		adSource.done(new TaskListener<FlowLog>() {

			@Override
			public void onDone(FlowLog inFlow) {
				// Example: a skipped hierarchy with an unchanged source takes the prepare branch,
				// while a refreshed hierarchy always takes the hotpatch branch.
				boolean branch = inFlow.isSucceeded(UpdateFlow.PLACEMENT_HIERARCHY) ||
						(inFlow.isSucceeded(UpdateFlow.AD_SOURCE_CONFIG) && sdk.getAdRepository().isSourceChanged());
				if ( branch ) {
					Task2<FlowLog, Object, Object> hotpatch = fetchHotpatch(inFlow);
					hotpatch.done(new TaskListener<FlowLog>() {
						@Override
						public void onDone(FlowLog inFlow2) {
							chain.resolve(inFlow2);
						}
					});
				} else {
					Task2<FlowLog, Object, Object> prepare = preparePrefetch(inFlow);
					prepare.done(new TaskListener<FlowLog>() {
						@Override
						public void onDone(FlowLog inFlow2) {
							chain.resolve(inFlow2);
						}
					});
				}
			}
		});

		return chain;

	}

	/**
	 * Requests a full repository load when ads are enabled and hotpatching is not blocked, mapping
	 * the callback flag to SUCCESS or FAILED; otherwise it resolves at once as not needed. Any
	 * throw, such as from a null ad config, marks FAILED and resolves.
	 */
	private Task2<FlowLog, Object, Object> fetchHotpatch(final FlowLog flow) {

		flow.markStarted(UpdateFlow.HOTPATCH);

		final com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object> chain = new com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object>();

		try {

			if (config.getAdConfig().isEnabled() && !config.isHotpatchBlocked()) {

				sdk.getAdRepository().requestLoad(new AdRepository.LoadCallback() {
					@Override
					public void onLoaded(boolean success) {

						flow.setState(UpdateFlow.HOTPATCH, 
								success ? UpdateState.SUCCESS : UpdateState.FAILED);

						chain.resolve(flow);

					}
				});

			} else {
				flow.setState(UpdateFlow.HOTPATCH, UpdateState.DOES_NOT_NEED_UPDATE);
				return chain.resolve(flow);
			}

		} catch (Throwable t) {
			Logger.error(t);
			flow.setState(UpdateFlow.HOTPATCH, 
					UpdateState.FAILED);
			chain.resolve(flow);
		}

		return chain;

	}

	/**
	 * Uses the same guard as fetchHotpatch but requests only a refresh, and only when the
	 * repository has a pending load; with none pending the step is not needed.
	 */
	private Task2<FlowLog, Object, Object> preparePrefetch(final FlowLog flow) {

		flow.markStarted(UpdateFlow.PREPARE);

		final com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object> chain = new com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object>();

		try {

			if (config.getAdConfig().isEnabled() && !config.isHotpatchBlocked()) {

				if (!sdk.getAdRepository().hasPendingLoad()) {
					flow.setState(UpdateFlow.PREPARE, UpdateState.DOES_NOT_NEED_UPDATE);
					return chain.resolve(flow);
				} else {
					sdk.getAdRepository().requestRefresh(new AdRepository.LoadCallback() {
						@Override
						public void onLoaded(boolean success) {
							flow.setState(UpdateFlow.PREPARE, success ? UpdateState.SUCCESS : UpdateState.FAILED);
							chain.resolve(flow);
						}
					});
				}

			} else {
				flow.setState(UpdateFlow.PREPARE, UpdateState.DOES_NOT_NEED_UPDATE);
				return chain.resolve(flow);
			}

		} catch (Throwable t) {
			Logger.error(t);
			flow.setState(UpdateFlow.PREPARE, UpdateState.FAILED);
			chain.resolve(flow);
		}

		return chain;

	}

	/**
	 * Fetches tag settings from the ad config's URL when the manager says they are needed; every
	 * path resolves the chain once.
	 */
	private Task2<FlowLog, Object, Object> fetchTagSettings(final FlowLog flow) {

		flow.markStarted(UpdateFlow.TAG_SETTING);

		final com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object> chain = new com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object>();

		if (!config.needsTagSettings()) {
			flow.setState(UpdateFlow.TAG_SETTING, UpdateState.DOES_NOT_NEED_UPDATE);
			return chain.resolve(flow);
		} else {
			final String url = this.config.getAdConfig().getTagSettingsUrl();
			sdk.getHttpDispatcher().get(url, null, new JsonCallback() {
				@Override
				public void onSuccess(JSONObject result) {
					try {
						if (config.applyTagSettings(result)) {
							flow.setState(UpdateFlow.TAG_SETTING, UpdateState.SUCCESS);
						} else {
							flow.setState(UpdateFlow.TAG_SETTING, UpdateState.FAILED);
						}
					} catch (Throwable t) {
						flow.setState(UpdateFlow.TAG_SETTING, UpdateState.FAILED);
						ErrorLog.log(ConfigUpdater.this.sdk.getEventDispatcher(), t);
					} finally {
						chain.resolve(flow);
					}
				}

				@Override
				public void onError(int errorCode) {
					Logger.warn("Update tag setting failed : %d", errorCode);
					flow.setState(UpdateFlow.TAG_SETTING, UpdateState.FAILED);
					chain.resolve(flow);
				}
			});
		}

		return chain;
	}

	/**
	 * When the URL is empty, an empty tag list is applied and the step counts as not needed, so no
	 * request is sent.
	 */
	private Task2<FlowLog, Object, Object> fetchAudienceUserTags(final FlowLog flow) {

		flow.markStarted(UpdateFlow.AUDIENCE_USER_TAG);

		final com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object> chain = new com.elderix.task.impl.TaskChainImpl<FlowLog, Object, Object>();

		if (!config.needsAudienceTags()) {
			flow.setState(UpdateFlow.AUDIENCE_USER_TAG, UpdateState.DOES_NOT_NEED_UPDATE);
			return chain.resolve(flow);
		} else if (CollectionUtils.isEmpty(config.getAdConfig().getAudienceTagUrl())) {
			config.applyAudienceTags(new ArrayList<String>());
			flow.setState(UpdateFlow.AUDIENCE_USER_TAG, UpdateState.DOES_NOT_NEED_UPDATE);
			return chain.resolve(flow);
		}

		// prepare post data
		JSONObject jsonObj = new JSONObject();
		try {
			String idfa = config.getIdfa();
			String idfaMd5 = config.getIdfaMd5();
			String idfaSha1 = config.getIdfaSha1();
			String androidIdMd5 = config.getAndroidIdMd5();

			// Null identifiers are sent as empty strings, so each identifier key is present in the
			// body.
			jsonObj.put("device_id", config.getDeviceId());
			jsonObj.put("idfa", idfa == null ? "" : idfa);
			jsonObj.put("idfa_md5", idfaMd5 == null ? "" : idfaMd5);
			jsonObj.put("idfa_sha1", idfaSha1 == null ? "" : idfaSha1);
			jsonObj.put("android_id_md5", androidIdMd5 == null ? "" : androidIdMd5);

			sdk.getHttpDispatcher().postJson(this.config.getAdConfig().getAudienceTagUrl(), jsonObj, new JsonCallback() {
				@Override
				public void onSuccess(JSONObject result) {
					try {
						List<String> tags = new ArrayList<String>();

						// A null response or one without a tags array applies an empty list. Empty
						// strings are dropped and an element getString rejects is logged and
						// skipped, e.g. ["a","","b"] gives [a, b].
						if (result != null) {
							JSONArray jTags = result.optJSONArray("tags");
							if (jTags != null) {
								for (int i = 0; i < jTags.length(); ++i) {
									try {
										String tag = jTags.getString(i);
										if (tag.length() > 0) {
											tags.add(tag);
										}
									} catch (JSONException e) {
										Logger.error(e);
									}
								}
							}
						}

						if (config.applyAudienceTags(tags)) {
							flow.setState(UpdateFlow.AUDIENCE_USER_TAG, UpdateState.SUCCESS);
						} else {
							flow.setState(UpdateFlow.AUDIENCE_USER_TAG, UpdateState.FAILED);
						}
					} catch (Throwable t) {
						flow.setState(UpdateFlow.AUDIENCE_USER_TAG, UpdateState.FAILED);
						ErrorLog.log(ConfigUpdater.this.sdk.getEventDispatcher(), t);
					} finally {
						chain.resolve(flow);
					}
				}

				@Override
				public void onError(int errorCode) {
					Logger.warn("Update audience user tag failed : %d", errorCode);
					flow.setState(UpdateFlow.AUDIENCE_USER_TAG, UpdateState.FAILED);
					chain.resolve(flow);
				}
			});

		} catch (JSONException e) {
			Logger.error(e);
			flow.setState(UpdateFlow.AUDIENCE_USER_TAG, UpdateState.FAILED);
			chain.resolve(flow);
		}

		return chain;
	}

	/**
	 * Writes each zip entry to a file named by the device file prefix plus the entry name,
	 * skipping entries that resolve outside the prefix's directory, then deletes the zip. On any
	 * throw it logs and returns false, leaving the zip and any files already written in place.
	 */
	private boolean unzipAssets(String zipPath) {

		boolean result = false;

		InputStream is = null;
		ZipInputStream zis = null;

		try {

			String filename;

			is = new FileInputStream(zipPath);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;

			while ((ze = zis.getNextEntry()) != null) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;
				filename = ze.getName();

				String prefix = DeviceInfoProvider.forContext(sdk.getContext()).getFilePrefix();
				File outFile = new File(prefix + filename);
				// Appending x before taking the parent gives the directory the prefix points into,
				// e.g. /data/files/ab and /data/files/ both yield /data/files.
				File baseDir = new File(prefix + "x").getAbsoluteFile().getParentFile();

				// An entry name such as ../x resolves outside baseDir and is skipped without
				// failing the extraction.
				if (!isWithinDirectory(baseDir, outFile)) {
					Logger.warn("Skipping asset entry outside target folder: %s", filename);
					zis.closeEntry();
					continue;
				}

				FileOutputStream fout = new FileOutputStream(outFile);

				try {
					// Each chunk of up to 1024 bytes goes through the byte buffer and is written
					// at once, so only one chunk per entry is held in memory.
					while ((count = zis.read(buffer)) != -1) {
						baos.write(buffer, 0, count);
						byte[] bytes = baos.toByteArray();
						fout.write(bytes);
						baos.reset();
					}
				} finally {
					fout.close();
				}
				zis.closeEntry();

			}

			// The streams are closed before the zip is deleted; the finally block closes them
			// again and ignores any error.
			zis.close();
			is.close();

			File f = new File(zipPath);
			if (f.exists()) {
				f.delete();
			}

			result = true;

		} catch (Throwable e) {

			ErrorLog.log(ConfigUpdater.this.sdk.getEventDispatcher(), e);

		} finally {

			try {

				if (zis != null) {
					zis.close();
				}

				if (is != null) {
					is.close();
				}

			} catch (Exception e) {
			}

		}

		return result;
	}

	/**
	 * Canonical paths resolve .. and symbolic links before comparing, and the trailing separator
	 * stops a sibling such as /data/files2/a from matching base /data/files. An IOException here
	 * makes unzipAssets treat the whole extraction as failed.
	 */
	private static boolean isWithinDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

}
