/*
 * Core of the ad SDK. The constructor starts a HandlerThread, builds and wires the shared parts,
 * and registers for system connectivity broadcasts. Events go through the EventDispatcher. AdCore
 * listens for every event type and reposts each one as a Message to its worker handler, whose
 * callback passes it to the four message listeners in turn. Campaign state changes go out to
 * profile listeners and may start a new prefetch pass, while download results are reported as
 * traffic events. Once release has run, onEvent queues nothing and start does nothing.
 */
package com.elderix.sdk.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.core.FileCache;
import com.elderix.sdk.handler.AdEventHandler;
import com.elderix.sdk.handler.NetworkHandler;
import com.elderix.sdk.handler.PreloadHandler;
import com.elderix.sdk.handler.SessionHandler;
import com.elderix.sdk.manager.ConfigUpdater;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.net.CacheEntry;
import com.elderix.sdk.net.DownloadQueue;
import com.elderix.sdk.net.HttpDispatcher;
import com.elderix.sdk.net.NetworkUtil;
import com.elderix.sdk.provider.AdRepository;
import com.elderix.sdk.tracking.AdTracker;
import com.elderix.sdk.tracking.TrackingStore;
import com.elderix.sdk.ui.BitmapLoader;
import com.elderix.sdk.util.Connectivity;
import com.elderix.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * The SDK core started by AdManager2.init. It owns the worker thread and every working part: the
 * event dispatcher, HTTP dispatcher, download queue, file cache, repository, config updater,
 * prefetcher, ad cache manager and the four message handlers. Every event broadcast on the
 * dispatcher is also handed to the handlers on the worker thread.
 */
public class AdCore implements EventDispatcher.EventListener {
    /**
     * Receives every Message the worker handler gets, in the order the listeners were added.
     */
    public interface MessageListener {
        void handleMessage(Message msg);
    }

    /**
     * Holds requests waiting for a campaign, by placement group.
     */
    public interface BundleListener {
        /**
         * getPendingGroups takes the map from the first listener that returns a non-null one.
         */
        Map<String, AdCacheManager.PendingGroup> getGroups();
    }

    /**
     * PROFILE_READY is for a campaign that can be served, PROFILE_CHANGED for any other state
     * change, and PROFILE_REMOVED comes from invalidate.
     */
    public enum ProfileEvent {
        PROFILE_READY,
        PROFILE_CHANGED,
        PROFILE_REMOVED
    }

    public interface ProfileEventListener {
        void onSdkEvent(AdModel campaign, ProfileEvent event);
    }

    /**
     * Reports a new network type. The listener below uses it only to decide whether caching is on.
     */
    public interface NetworkListener {
        void onNetworkChanged(int networkType);
    }

    private Context context = null;
    private AdManager2 adManager = null;
    private HandlerThread thread = null;
    private Handler handler = null;
    private EventDispatcher eventDispatcher = null;
    private HttpDispatcher httpDispatcher = null;
    private DownloadQueue downloadQueue = null;
    private FileCache fileCache = null;
    private AdRepository adRepository = null;
    private ConfigUpdater configUpdater = null;
    private Prefetcher prefetcher = null;
    private AdCacheManager adCacheManager = null;
    private MediaCache adCache = null;
    private AdTracker tracker = null;
    private TrackingStore dataStore = null;
    private Monitor monitor = null;
    private DebugLog debugLog = null;
    private PreloadHandler preloadHandler = null;
    private List<MessageListener> messageListeners = new ArrayList<MessageListener>();
    private List<BundleListener> bundleListeners = new ArrayList<BundleListener>();
    private List<ProfileEventListener> profileListeners = new ArrayList<ProfileEventListener>();
    /**
     * Null or empty means every placement group may prefetch.
     */
    private Set<String> activeGroups = null;
    private Object webView = null;
    /**
     * Read from Connectivity at construction and changed afterwards only through setNetworkType.
     */
    private int networkType = 0;
    /**
     * Set and read by others through setSessionState and getState. This class never interprets the
     * value.
     */
    private int sessionState = 0;
    /**
     * Replaced with a new CacheMode on each change, by the network listener or by applyConfig.
     */
    private CacheMode cacheMode = new CacheMode(CacheMode.ENABLED);
    private boolean started = false;
    /**
     * Once true it stays true. start, release and onEvent all check it.
     */
    private boolean released = false;
    /**
     * While true, getCacheMode reports DISABLED whatever cacheMode holds.
     */
    private boolean downloadsPaused = false;
    private BroadcastReceiver connectivityReceiver = null;

    private final NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetworkChanged(int networkType) {
            // A connected network turns caching on. Unlike applyConfig, this ignores whether the
            // SDK is enabled.
            AdCore.this.cacheMode = new CacheMode(NetworkUtil.isConnected(networkType) ? CacheMode.ENABLED : CacheMode.DISABLED);
        }
    };

    /**
     * One instance with no fields, shared by every caller of getFetchTask.
     */
    private final FetchTask fetchTask = new FetchTask();

    public AdCore(Context context, AdManager2 adManager) {
        this.context = context;
        this.adManager = adManager;
        // The thread must be started before getLooper can return the looper the handler binds to.
        this.thread = new HandlerThread("I2WCore");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Iterates over a copy, so a listener added or removed during delivery does not
                // disturb this pass.
                for (MessageListener listener : new ArrayList<MessageListener>(AdCore.this.messageListeners)) {
                    listener.handleMessage(msg);
                }
                // Every message counts as handled, so the Handler's own handleMessage is never
                // reached.
                return true;
            }
        });
        // Starting network type. Later changes arrive as NETWORK_CHANGED events from the receiver
        // below.
        this.networkType = Connectivity.currentType();

        this.eventDispatcher = new EventDispatcher();
        // A pool of three threads runs the HTTP work.
        this.httpDispatcher = new HttpDispatcher(Executors.newFixedThreadPool(3));
        this.downloadQueue = new DownloadQueue(context);
        this.fileCache = new FileCache(context);
        this.tracker = new AdTracker();
        this.dataStore = new TrackingStore(context);
        this.adCache = new MediaCache(context);
        // Monitor and DebugLog exist only in debug mode. In other modes their getters return null,
        // and callers must allow for that.
        if (adManager.isDebug()) {
            this.monitor = new Monitor();
            this.debugLog = new DebugLog(new File(context.getCacheDir(), "i2w_debug.log"));
        }

        // The repository gets its config, HTTP dispatcher and storage before start2 is called, so
        // it starts with all three in place.
        this.adRepository = new AdRepository(adManager, this.eventDispatcher, this.fileCache);
        this.adRepository.setConfig(this);
        this.adRepository.setHttpDispatcher(this.httpDispatcher);
        this.adRepository.setStorage(this.dataStore);
        this.adRepository.start2();

        this.configUpdater = new ConfigUpdater(this);
        this.prefetcher = new Prefetcher(this);
        this.adCacheManager = new AdCacheManager(this, adManager, new BitmapLoader(4 * 1024 * 1024), true);
        // The scheduler and the config listener each get their own queue, and both queues run on
        // the same worker handler.
        this.adCacheManager.setScheduler(new ScheduledTaskQueue(this.handler));
        this.adCacheManager.setConfigListener(new ScheduledTaskQueue(this.handler));
        // The cache manager receives dispatched events directly from the dispatcher, not through
        // the worker handler.
        this.eventDispatcher.addListener(this.adCacheManager);

        this.preloadHandler = new PreloadHandler(this);
        // Each message is delivered to these handlers in the order they are added here.
        this.messageListeners.add(new AdEventHandler(this));
        this.messageListeners.add(new SessionHandler(this));
        this.messageListeners.add(this.preloadHandler);
        this.messageListeners.add(new NetworkHandler(this));
        // Makes AdCore receive every dispatched event so it can repost it onto the worker thread.
        this.eventDispatcher.addListener(this);

        // The system's connectivity changes reach NetworkHandler with the new network type.
        context.registerReceiver(this.connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", EventDispatcher.EventType.NETWORK_CHANGED.ordinal());
                // The type is read from Connectivity when the broadcast arrives, not taken from
                // the intent.
                bundle.putInt("network_type", Connectivity.currentType());
                broadcast(bundle);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // ---- events ----

    @Override
    public List<EventDispatcher.EventType> getEventTypes() {
        // Subscribes to every event type, so every event the dispatcher carries reaches onEvent.
        return Arrays.asList(EventDispatcher.EventType.values());
    }

    /**
     * Hands every dispatched event to the message handlers on the worker thread.
     */
    @Override
    public void onEvent(Bundle bundle) {
        // After release, events are dropped. SDK_SHUT_DOWN is dispatched before released is set,
        // so it is still queued.
        if (!this.released) {
            Message msg = this.handler.obtainMessage();
            msg.setData(bundle);
            this.handler.sendMessage(msg);
        }
    }

    public void broadcast(Bundle bundle) {
        this.eventDispatcher.dispatch(bundle);
    }

    private void broadcast(EventDispatcher.EventType type) {
        Bundle bundle = new Bundle();
        // The type travels as the enum ordinal under the key "type", as in every event this class
        // sends.
        bundle.putInt("type", type.ordinal());
        broadcast(bundle);
    }

    public void addBundleListener(BundleListener listener) {
        this.bundleListeners.add(listener);
    }

    public void addProfileEventListener(ProfileEventListener listener) {
        this.profileListeners.add(listener);
    }

    /**
     * Iterating over a copy lets a listener register others while being notified.
     */
    private void notifyProfile(AdModel campaign, ProfileEvent event) {
        for (ProfileEventListener listener : new ArrayList<ProfileEventListener>(this.profileListeners)) {
            listener.onSdkEvent(campaign, event);
        }
    }

    /**
     * A campaign's state changed in the repository: a READY campaign goes to the requests that
     * wait for it, any other one makes the prefetcher look at the downloads again.
     */
    public void notifyCampaign(AdModel campaign) {
        // Only a READY campaign skips rescheduling. Every other state starts a new prefetch pass.
        if (campaign.getState() == AdModel.AdState.READY) {
            notifyProfile(campaign, ProfileEvent.PROFILE_READY);
        } else {
            notifyProfile(campaign, ProfileEvent.PROFILE_CHANGED);
            reschedule();
        }
    }

    public void invalidate(AdModel campaign) {
        // Only notifies listeners of the removal. The repository is not touched here.
        notifyProfile(campaign, ProfileEvent.PROFILE_REMOVED);
    }

    /**
     * All assets of the campaign are on disk: it is stored as READY and handed to waiting requests.
     */
    public void updateCampaign(AdModel campaign, boolean reuse) {
        // Stores the campaign as READY together with its total file size on disk, then tells
        // waiting requests.
        this.adRepository.updateCampaign(campaign, AdModel.AdState.READY, reuse, campaign.getTotalFileSize(this.context));
        notifyProfile(campaign, ProfileEvent.PROFILE_READY);
    }

    public Map<String, AdCacheManager.PendingGroup> getPendingGroups() {
        // Asks the listeners in the order they were added and returns null when none has a map.
        for (BundleListener listener : this.bundleListeners) {
            Map<String, AdCacheManager.PendingGroup> groups = listener.getGroups();
            if (groups != null) {
                return groups;
            }
        }
        return null;
    }

    // ---- lifecycle ----

    /**
     * Starts the SDK: announces init and runs the config update against the server.
     */
    public void start() {
        // A released core cannot be started again.
        if (this.released) {
            return;
        }
        // Set before SDK_INIT goes out, so canFetch already sees a started core while that event
        // and the config update are handled.
        this.started = true;
        broadcast(EventDispatcher.EventType.SDK_INIT);
        this.configUpdater.update();
    }

    public boolean isStarted() {
        return this.started;
    }

    public void release() {
        if (this.released) {
            return;
        }
        // Dispatched while released is still false, so onEvent still queues it for the handlers.
        broadcast(EventDispatcher.EventType.SDK_SHUT_DOWN);
        this.released = true;
        this.prefetcher.shutDown();
        // The released check above makes this run only once. Unregistering the same receiver twice
        // would throw IllegalArgumentException.
        this.context.unregisterReceiver(this.connectivityReceiver);
        // Quits after the messages already queued, the shutdown event among them.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                AdCore.this.thread.quit();
            }
        });
    }

    public boolean isReleased() {
        return this.released;
    }

    /**
     * Runs the config update when it is due.
     */
    public void sync() {
        // Runs only when the updater says an update is due. start always runs one.
        if (this.configUpdater.shouldUpdate()) {
            this.configUpdater.update();
        }
    }

    public boolean isConfigUpdating() {
        return this.configUpdater.isUpdating();
    }

    public boolean canFetch() {
        // True only after start and before release, and only while the manager reports the SDK
        // enabled.
        return this.started && !this.released && this.adManager.isEnabled();
    }

    public FetchTask getFetchTask() {
        return this.fetchTask;
    }

    /**
     * A new serving config was applied: the prefetcher and the cache mode follow it.
     */
    public void applyConfig() {
        // Prefetcher settings are refreshed first. Then the cache mode is recomputed from the
        // enabled flag and the stored network type.
        this.prefetcher.refreshSettings();
        this.cacheMode = new CacheMode(this.adManager.isEnabled() && NetworkUtil.isConnected(this.networkType) ? CacheMode.ENABLED : CacheMode.DISABLED);
    }

    public void preload(Bundle bundle) throws IOException {
        // Delegates to the PreloadHandler, the same one registered as a message listener.
        this.preloadHandler.preloadPlacements(bundle);
    }

    public void setSessionState(int state) {
        this.sessionState = state;
    }

    public int getState() {
        return this.sessionState;
    }

    public void setActiveGroups(String[] groups) {
        // A null array clears the filter, and duplicate names collapse into one set entry.
        this.activeGroups = groups != null ? new HashSet<String>(Arrays.asList(groups)) : null;
    }

    /**
     * With no active groups every placement may prefetch; otherwise only the active groups.
     */
    public boolean shouldPrefetch(Placement placement) {
        // The field is read once into a local, so a concurrent setActiveGroups cannot swap the set
        // halfway through the check.
        Set<String> groups = this.activeGroups;
        // For example, with active groups {a}, a placement in group a prefetches and one in group
        // b does not.
        return groups == null || groups.isEmpty() || groups.contains(placement.getGroup());
    }

    // ---- network and downloads ----

    public void setNetworkType(int networkType) {
        // Only stored here. cacheMode changes through the network listener or applyConfig, not
        // through this call.
        this.networkType = networkType;
    }

    public int getNetworkType() {
        return this.networkType;
    }

    public NetworkListener getNetworkListener() {
        return this.networkListener;
    }

    public CacheMode getCacheMode() {
        // A pause returns a fresh DISABLED mode without touching cacheMode, so resuming brings the
        // earlier mode back.
        return this.downloadsPaused ? new CacheMode(CacheMode.DISABLED) : this.cacheMode;
    }

    public void pauseDownloads() {
        this.downloadsPaused = true;
        // Pausing also cancels the prefetcher's running downloads.
        this.prefetcher.cancelDownloads();
    }

    public void resumeDownloads() {
        this.downloadsPaused = false;
        // Resuming makes the prefetcher go over its queue again.
        reschedule();
    }

    public void clearPending() {
        this.downloadQueue.clear();
    }

    private void reschedule() {
        try {
            // An IOException from the prefetcher is logged and swallowed, so callers such as the
            // download callbacks carry on.
            this.prefetcher.reschedule();
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    /**
     * A media download finished (-1) or failed (error code): the file joins the media cache, the
     * traffic is reported and the prefetcher goes on with the queue.
     */
    public void onDownloadResult(CacheEntry entry, long totalBytes, int error) {
        // -1 marks success. Any other value is an error code, and the file is not added to the
        // media cache.
        if (error == -1) {
            this.adCache.add(entry.getContentType());
        }
        // Traffic is reported for failed downloads too, with the error code in the event.
        reportTraffic(entry, totalBytes, error);
        reschedule();
    }

    /**
     * The asset pack download finished (-1) or failed; its traffic is reported.
     */
    public void onAssetResult(CacheEntry entry, long totalBytes, int error) {
        // Unlike media downloads, asset results neither touch the media cache nor reschedule the
        // prefetcher.
        reportTraffic(entry, totalBytes, error);
    }

    private void reportTraffic(CacheEntry entry, long totalBytes, int error) {
        Bundle bundle = new Bundle();
        // The event carries url, bytes and error along with the type.
        bundle.putInt("type", EventDispatcher.EventType.SDK_DOWNLOAD_TRAFFIC.ordinal());
        bundle.putString("url", entry.getUrl());
        bundle.putLong("bytes", totalBytes);
        bundle.putInt("error", error);
        broadcast(bundle);
    }

    // ---- settings read from the serving config ----

    public AdConfig getConfig() {
        return this.adManager.getAdConfig();
    }

    public int getMaxFlyingAds() {
        // Defaults to 3 when the config has no max_flying_ads.
        return this.adManager.getConfigJson().optInt("max_flying_ads", 3);
    }

    public int getPrefetchDelay(String unitId) {
        JSONObject delays = this.adManager.getConfigJson().optJSONObject("prefetch_delay");
        // Per-unit delay taken from the prefetch_delay object. A missing object or unit gives 0.
        return delays != null ? delays.optInt(unitId, 0) : 0;
    }

    public String[] getDebugUnitList() {
        JSONArray units = this.adManager.getConfigJson().optJSONArray("debug_units");
        // Returns null, not an empty array, when debug_units is absent.
        if (units == null) {
            return null;
        }
        String[] list = new String[units.length()];
        for (int i = 0; i < list.length; i++) {
            // optString gives each entry as text, so for example 5 becomes "5".
            list[i] = units.optString(i);
        }
        return list;
    }

    public List<Asset.AssetSpec> getAssetSpecs() {
        return Arrays.asList(Asset.AssetSpec.values());
    }

    // ---- parts ----

    public Context getContext() {
        return this.context;
    }

    public Context getAppContext() {
        // Falls back to the given context when it has no application context.
        return this.context.getApplicationContext() != null ? this.context.getApplicationContext() : this.context;
    }

    public AdManager2 getAdManager() {
        return this.adManager;
    }

    public AdManager2 getAppHolder() {
        // Returns the same object as getAdManager.
        return this.adManager;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public EventDispatcher getEventDispatcher() {
        return this.eventDispatcher;
    }

    public HttpDispatcher getHttpDispatcher() {
        return this.httpDispatcher;
    }

    public DownloadQueue getDownloadQueue() {
        return this.downloadQueue;
    }

    public AdRepository getAdRepository() {
        return this.adRepository;
    }

    public Prefetcher getPrefetcher() {
        return this.prefetcher;
    }

    public AdCacheManager getAdCacheManager() {
        return this.adCacheManager;
    }

    public MediaCache getAdCache() {
        return this.adCache;
    }

    public AdTracker getTracker() {
        return this.tracker;
    }

    public AdTracker getEventLogger() {
        // Returns the same tracker as getTracker.
        return this.tracker;
    }

    public TrackingStore getDataStore() {
        return this.dataStore;
    }

    public boolean hasPendingEvents() {
        return this.tracker.hasPendingEvents();
    }

    public void flushEvents() {
        this.tracker.flush();
    }

    public Monitor getMonitor() {
        return this.monitor;
    }

    public DebugLog getDebugLog() {
        return this.debugLog;
    }

    public Object getWebView() {
        return this.webView;
    }

    /**
     * The background fetch: config update when due, then a prefetch pass.
     */
    public static class FetchTask {
        public void run(AdCore core) {
            // sync runs first, so a due config update is started before the prefetch pass. A
            // failure in reschedule is logged, not thrown.
            core.sync();
            core.reschedule();
        }
    }

    /**
     * Debug-mode status messages shown on screen while the network is up.
     */
    public class Monitor {
        /**
         * Toasts appear only between start and stop. It starts out false.
         */
        private boolean running = false;

        public void start() {
            this.running = true;
        }

        public void stop() {
            this.running = false;
        }

        public void show(final String message) {
            if (!this.running) {
                return;
            }
            // Toasts must be shown on the main thread, so the message is posted to its looper from
            // whatever thread calls show.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AdCore.this.context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Debug-mode log of downloads, written to a file in the cache directory.
     */
    public static class DebugLog {
        private final File file;

        DebugLog(File file) {
            this.file = file;
        }

        /**
         * Synchronized so that lines written from different threads do not interleave in the file.
         */
        public synchronized void log(String line) {
            FileWriter writer = null;
            try {
                // Opens the file in append mode on each call and closes it afterwards, so the file
                // keeps growing across calls.
                writer = new FileWriter(this.file, true);
                // Each line is the epoch time in milliseconds, a space, then the text.
                writer.write(System.currentTimeMillis() + " " + line + "\n");
            } catch (IOException e) {
                Logger.error(e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
