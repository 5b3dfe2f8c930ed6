/*
 * Keeps one process-wide instance that the host, the core and the views reach through init or
 * getInstance. Most host and view calls become Bundles tagged with an EventDispatcher.EventType
 * ordinal, which are handed to the core's broadcast. The config updater runs a needs/apply cycle:
 * each apply method parses its JSON, swaps the stored state in and clears its flag, and a new
 * serving config raises the hierarchy, tag and audience flags again. Placement, prefetch and
 * identity queries read that stored state, with fixed fallbacks until data arrives. Small maps,
 * each locked on itself, keep the per-placement registrations, counts, timestamps and block list,
 * and save writes request totals to shared preferences.
 */
package com.elderix.sdk.cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.elderix.sdk.AdSessionManager;
import com.elderix.sdk.config.AdChannel;
import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdSetting;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.net.NetworkUtil;
import com.elderix.sdk.provider.MacroReplacer;
import com.elderix.sdk.tracking.AdEventType;
import com.elderix.sdk.ui.display.ActivityStateMonitor;
import com.elderix.sdk.ui.display.InstreamViewCache;
import com.elderix.sdk.ui.display.InstreamAdController;
import com.elderix.sdk.ui.view.card.AdBaseView;
import com.elderix.sdk.util.Clock;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.DeviceUtils2;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.ADEventListener;
import com.torrobex.sdk.ADHelperListener;
import com.torrobex.sdk.Ad;
import com.torrobex.sdk.InstreamADView;
import com.torrobex.sdk.RequestInfo;
import com.torrobex.sdk.SplashAD;
import com.torrobex.sdk.StreamHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The SDK's process-wide manager. It keeps the downloaded config state (serving config, placement
 * hierarchy, geo info, tags), the device identity and the per-placement request state, and hands
 * the work to the core (AdCore) it starts in init: handler thread, HTTP dispatcher, download queue,
 * repository, config updater, prefetcher and ad cache.
 */
public class AdManager2 {
    /**
     * Tells the cache manager whether a load may use an already cached campaign or must go to the
     * network; requestStreamAd always passes NETWORK and getCachedAd always passes CACHE.
     */
    public enum Source {
        CACHE,
        NETWORK
    }

    /**
     * Written only inside the synchronized init, and read by getInstance under the same class
     * lock.
     */
    private static AdManager2 instance = null;

    private Context context = null;
    private boolean debug = false;
    private AdCore core = null;
    private WeakReference<Activity> activity = null;
    /**
     * A single host listener kept apart from the listener list; unregisterListener clears it only
     * when the very same object is passed.
     */
    private ADEventListener eventListener = null;
    /**
     * Guarded by locking on the list itself; readers get a copy from getListeners, so callbacks
     * can add or remove listeners while a caller iterates.
     */
    private List<Object> listeners = new ArrayList<Object>();

    private final Clock clock = new Clock();
    private AdConfig adConfig = null;
    private JSONObject configJson = null;
    private AdSetting adSetting = null;
    private Map<String, JSONObject> placementJson = new HashMap<String, JSONObject>();
    private JSONObject appInfo = null;

    /**
     * Due flags for the config updater: each starts true so the first update fetches everything,
     * and the matching apply method clears it.
     */
    private boolean geoInfoNeeded = true;
    private boolean adServingNeeded = true;
    private boolean assetsNeeded = true;
    private boolean placementHierarchyNeeded = true;
    private boolean tagSettingsNeeded = true;
    private boolean audienceTagsNeeded = true;
    /**
     * Stored and returned as set; nothing in this class changes it on its own.
     */
    private boolean updateRequired = false;
    /**
     * Serving config version recorded by resetLastVersion; it is compared with assetsVersion only
     * through isAssetsUpdated.
     */
    private long lastVersion = 0;
    private long assetsVersion = 0;
    private boolean assetsReady = false;

    private List<String> geoInfo = new ArrayList<String>();
    private List<String> audienceTags = new ArrayList<String>();
    private JSONObject tagSettings = null;
    private String ip = null;
    private String ipv6 = null;
    private String geoGroupId = null;
    private int geoId = 0;

    /**
     * Host override value: with debug on, any nonzero value disables the cap check, and the value
     * 1 also makes isForced true.
     */
    private int configValue = 0;
    /**
     * Set by stop and cleared by start; it only gates isEnabled and isHibernating and does not
     * stop the core.
     */
    private boolean stopped = false;
    private boolean forceRefresh = false;
    /**
     * Milliseconds; used both as the guard time after registerPlacement and as the splash timeout
     * when no cache is used. With 0, isInGuardTime is never true.
     */
    private long timeout = 0;
    private String sessionId = null;
    /**
     * Placement id to the clock time it was registered at; guarded by its own lock.
     */
    private Map<String, Long> registeredPlacements = new HashMap<String, Long>();
    /**
     * Labels and group ids passed to removeAd; an entry blocks a placement whose id or group
     * matches it.
     */
    private Set<String> blockedKeys = new HashSet<String>();
    /**
     * Key to time in clock milliseconds; a missing key reads as 0 through getTimestamp(String).
     */
    private Map<String, Long> timestamps = new HashMap<String, Long>();
    private Map<String, Set<String>> propertyMap = new HashMap<String, Set<String>>();
    /**
     * One stream controller per placement id; registering again for the same id replaces the
     * earlier one.
     */
    private Map<String, InstreamAdController> controllers = new HashMap<String, InstreamAdController>();
    /**
     * Campaign ids in impression order; the same id appears once per impression.
     */
    private List<String> servedIds = new ArrayList<String>();
    private InstreamViewCache streamViewCache = null;
    private ActivityStateMonitor activityStateMonitor = null;
    /**
     * Placement id to the number of ads the host wants preloaded; getSlotCount sums these per
     * group.
     */
    private Map<String, Integer> placementCounts = new HashMap<String, Integer>();
    /**
     * Running request totals per key, added to by submitRequestCounts and written out by save.
     */
    private Map<String, Integer> requestCounts = new HashMap<String, Integer>();
    private MediaPlayerWrapper mediaPlayerWrapper = null;
    private ViewMonitor viewMonitor = new ViewMonitor();
    private MacroReplacer macroReplacer = null;

    private AdManager2(Context context, boolean debug) {
        // The application context is kept when there is one, so the process-wide instance does not
        // hold on to the caller's activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.debug = debug;
        // An id exists before the first session start; onSessionStart then replaces it.
        this.sessionId = createRequestId();
        this.mediaPlayerWrapper = new MediaPlayerWrapper(this.context);
    }

    /**
     * Creates the manager and its core once; later calls only update the debug flag. The core
     * starts the config update against the server URLs in SdkConfig.
     */
    public static synchronized void init(Context context, boolean isDebug) {
        // getInstance calls this while it already holds the class lock; Java monitors are
        // reentrant, so the nested call does not block.
        if (instance == null) {
            instance = new AdManager2(context, isDebug);
            // The core is built after instance is set and gets the manager itself, so it can call
            // back into this object while it starts.
            instance.core = new AdCore(instance.context, instance);
            instance.core.start();
        } else {
            // A second init does not touch the context or restart the core.
            instance.debug = isDebug;
        }
    }

    public static synchronized AdManager2 getInstance(Context context) {
        if (instance == null) {
            // An implicit first use starts the SDK with debug off.
            init(context, false);
        }
        return instance;
    }

    public static AdManager2 from(Context context) {
        return getInstance(context);
    }

    // ---- lifecycle and host settings (SdkFacade) ----

    public void setActivity(Activity activity) {
        // Held weakly so a finished activity can be collected; getCurrentSession then sees null.
        this.activity = new WeakReference<Activity>(activity);
    }

    /**
     * Counts the app's resumed activities; the first resume opens a session and 2 s without any
     * resumed activity closes it. Both go to the core as events.
     */
    public synchronized ActivityStateMonitor getActivityStateMonitor() {
        // Built once, under this object's lock, on the main looper; later calls return the same
        // monitor and its callbacks.
        if (this.activityStateMonitor == null) {
            this.activityStateMonitor = new ActivityStateMonitor(new Handler(Looper.getMainLooper()), new ActivityStateMonitor.ActivityStateListener() {
                @Override
                public void onResumed() {
                    broadcast(eventBundle(EventDispatcher.EventType.ACTIVITY_RESUME));
                }

                @Override
                public void onPaused() {
                    broadcast(eventBundle(EventDispatcher.EventType.ACTIVITY_PAUSE));
                }

                @Override
                public void onSessionStart() {
                    // A fresh id for each session, set before the start event goes out.
                    AdManager2.this.sessionId = createRequestId();
                    broadcast(eventBundle(EventDispatcher.EventType.SESSION_START));
                }

                @Override
                public void onSessionEnd(int length) {
                    Bundle bundle = eventBundle(EventDispatcher.EventType.SESSION_END);
                    // The session length as the monitor reports it, passed on unchanged.
                    bundle.putInt("duration", length);
                    broadcast(bundle);
                }
            });
        }
        return this.activityStateMonitor;
    }

    /**
     * Run by the repeating alarm: the core's background fetch.
     */
    public void startBackgroundFetch() {
        broadcast(eventBundle(EventDispatcher.EventType.TASK_BACKGROUND_FETCH));
    }

    public void setConfigValue(int config) {
        this.configValue = config;
    }

    public void start() {
        this.stopped = false;
        // Only a core that is not yet started is started again; a running one is left alone.
        if (this.core != null && !this.core.isStarted()) {
            this.core.start();
        }
    }

    public void stop() {
        this.stopped = true;
    }

    public void release() {
        if (this.core != null) {
            this.core.release();
        }
    }

    /**
     * Applies a serving config handed in by the host, the same way as a downloaded one.
     */
    public void updateConfig(boolean isDebug, JSONObject cfg) {
        this.debug = isDebug;
        // The debug flag is set first, then the config is parsed; a config that fails to parse
        // leaves the old one in place.
        applyAdServingConfig(cfg);
    }

    public void setPlacementList(List<String> placementIds) {
        // The list is copied into an array; a null list is passed on as a null array.
        setPlacementArray(placementIds != null ? placementIds.toArray(new String[placementIds.size()]) : null);
    }

    /**
     * Tells the core which placements are on screen, so the prefetcher works for their groups.
     */
    public void setPlacementArray(String[] placementArray) {
        Bundle bundle = eventBundle(EventDispatcher.EventType.ACTIVE_PLACEMENT);
        // The placement ids travel in the event under "placement"; a null array is sent as it is.
        bundle.putStringArray("placement", placementArray);
        broadcast(bundle);
    }

    public void setPlacementCounts(String[] placementIds, int[] counts) {
        // Either array being null drops the call, so neither the local counts nor the cache
        // manager see it.
        if (placementIds == null || counts == null) {
            return;
        }
        synchronized (this.placementCounts) {
            // Pairs are matched by index and extra entries of the longer array are ignored; ids
            // [a,b,c] with counts [2,1] store a=2 and b=1. A later call for the same id replaces
            // its count.
            for (int i = 0; i < placementIds.length && i < counts.length; i++) {
                this.placementCounts.put(placementIds[i], counts[i]);
            }
        }
        if (getCacheManager() != null) {
            // The cache manager gets both full arrays, not only the pairs stored above.
            getCacheManager().preload(placementIds, counts);
        }
    }

    public void preloadAd(String placementId) {
        // Asks for one ad for the placement, replacing any count set for it before.
        setPlacementCounts(new String[]{placementId}, new int[]{1});
    }

    public void setEventListener(ADEventListener listener) {
        this.eventListener = listener;
    }

    public List<Object> getListeners() {
        synchronized (this.listeners) {
            return new ArrayList<Object>(this.listeners);
        }
    }

    public void addListener(Object listener) {
        synchronized (this.listeners) {
            // A null listener or one already in the list (by equals) is not added, so each
            // listener is notified once.
            if (listener != null && !this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public void removeListener(Object listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    public void unregisterListener(Object listener) {
        // Compared by reference, so only the exact registered host listener is cleared.
        if (listener == this.eventListener) {
            this.eventListener = null;
        }
        removeListener(listener);
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setProperty(String key, JSONObject properties) {
        // Every call builds a new set, so the key's earlier names are replaced and not merged.
        Set<String> names = new HashSet<String>();
        if (properties != null) {
            Iterator<String> it = properties.keys();
            while (it.hasNext()) {
                String name = it.next();
                // Only names whose value reads as true are kept; a null properties object stores
                // an empty set for the key.
                if (properties.optBoolean(name, false)) {
                    names.add(name);
                }
            }
        }
        synchronized (this.propertyMap) {
            this.propertyMap.put(key, names);
        }
    }

    public Map<String, Set<String>> getPropertyMap() {
        // This is the live map, not a copy; setProperty writes under the map's own lock.
        return this.propertyMap;
    }

    /**
     * Class name to method names the serving config allows to be called on stream views.
     */
    public Map<String, Set<String>> getMethodWhitelist() {
        // A new map on each call, so changing it does not affect the stored config.
        Map<String, Set<String>> whitelist = new HashMap<String, Set<String>>();
        JSONObject json = this.configJson != null ? this.configJson.optJSONObject("method_whitelist") : null;
        if (json != null) {
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String cls = it.next();
                Set<String> methods = new HashSet<String>();
                JSONArray arr = json.optJSONArray(cls);
                // A class whose entry is missing or not an array still maps to an empty set.
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    methods.add(arr.optString(i));
                }
                whitelist.put(cls, methods);
            }
        }
        return whitelist;
    }

    // ---- state queries ----

    public Context getContext() {
        return this.context;
    }

    public AdManager2 getAppHolder() {
        return this;
    }

    public void setAppId(JSONObject app) {
        this.appInfo = app;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public boolean isTestMode() {
        return this.debug;
    }

    public boolean isCapCheckDisabled() {
        // Nonzero configValue only counts in debug; in release builds the cap check is always
        // kept.
        return this.debug && this.configValue != 0;
    }

    public boolean isCompleted() {
        // Both the serving config and the placement hierarchy must have been applied.
        return this.adConfig != null && this.adSetting != null;
    }

    public boolean isEnabled() {
        // A config that was applied but is switched off counts as disabled, and so does any state
        // after stop.
        return this.adConfig != null && this.adConfig.isEnabled() && !this.stopped;
    }

    public boolean isDisabled() {
        return !isEnabled();
    }

    public boolean isReady() {
        // Needs both configs, an enabled config, no stop, and assets reported ready through
        // setAssetsStatus.
        return isCompleted() && isEnabled() && isAssetReady();
    }

    public boolean isHibernating() {
        // Includes a released core even when stop was never called.
        return this.stopped || (this.core != null && this.core.isReleased());
    }

    public boolean isAssetReady() {
        return this.assetsReady;
    }

    public boolean isForced() {
        // Only the value 1 forces; any other nonzero value just disables the cap check.
        return this.debug && this.configValue == 1;
    }

    public boolean isForceRefresh() {
        return this.forceRefresh;
    }

    public void setRefreshFlag(boolean refresh) {
        this.forceRefresh = refresh;
    }

    public boolean isVideoRepeatDisabled() {
        // Off unless the serving config sets it.
        return this.configJson != null && this.configJson.optBoolean("video_repeat_disabled", false);
    }

    public String getVideoUrl() {
        // Null both before the first config and when the config has no video_url.
        return this.configJson != null ? this.configJson.optString("video_url", null) : null;
    }

    public String getCacheDirectory() {
        return DeviceInfoProvider.getInstance(this.context).getStoragePath();
    }

    public Clock getClock() {
        return this.clock;
    }

    public long getTimestamp() {
        // Clock time, which includes any offset set through adjustServerTime.
        return this.clock.now();
    }

    public void adjustServerTime(long diff) {
        // The difference to the server's time; later getTimestamp and guard-time checks use the
        // shifted clock.
        this.clock.setOffset(diff);
    }

    public AdConfig getAdConfig() {
        return this.adConfig;
    }

    public AdConfig getConfig() {
        return this.adConfig;
    }

    /**
     * The serving config as downloaded, or an empty object before the first one arrives.
     */
    public JSONObject getConfigJson() {
        // The fallback is a new object on each call, so anything written into it is lost.
        return this.configJson != null ? this.configJson : new JSONObject();
    }

    public AdChannel getAdChannel() {
        return this.adConfig != null ? this.adConfig.getChannel() : null;
    }

    public AdSetting getAdSetting() {
        return this.adSetting;
    }

    public MacroReplacer getMacroReplacer() {
        // Built on first use; later calls refresh the same replacer from the current session state
        // instead of building a new one.
        if (this.macroReplacer == null) {
            this.macroReplacer = new MacroReplacer(this);
        } else {
            this.macroReplacer.populateFromSession(this);
        }
        return this.macroReplacer;
    }

    // ---- placements ----

    public Placement getPlacement(String placementId) {
        // Null before the hierarchy arrives or for a null id.
        return this.adSetting != null && placementId != null ? this.adSetting.findPlacement(placementId) : null;
    }

    public Placement getPlacementGroup(String groupId) {
        // Group ids are looked up in the same placement table as placement ids.
        return getPlacement(groupId);
    }

    public boolean isPlacementValid(String placementId) {
        return getPlacement(placementId) != null;
    }

    public boolean isPlacementBlocked(String placementId) {
        Placement placement = getPlacement(placementId);
        // An unknown placement counts as blocked; a known one is blocked when either its id or its
        // group is in the block set.
        return placement == null || isBlocked(placementId) || isBlocked(placement.getGroup());
    }

    public int getPlacementType(String placementId) {
        Placement placement = getPlacement(placementId);
        // Falls back to 2 when the placement or its content type is unknown.
        return placement != null && placement.getContentType() != null ? placement.getContentType().ordinal() : 2;
    }

    public int getStreamMinimumPosition(String placementId) {
        JSONObject json = this.placementJson.get(placementId);
        // Read from the raw hierarchy JSON, so an id missing from it falls back to 0.
        return json != null ? json.optInt("min_position", 0) : 0;
    }

    public int getStreamMaximumPosition(String placementId) {
        JSONObject json = this.placementJson.get(placementId);
        // Unknown placements and missing keys fall back to 1000000.
        return json != null ? json.optInt("max_position", 1000000) : 1000000;
    }

    public int getServingFrequency(String placementId) {
        JSONObject json = this.placementJson.get(placementId);
        return json != null ? json.optInt("serving_freq", 7) : 7;
    }

    public int[] getStreamPositionRange(String tag) {
        // Start values chosen so that the first match sets both bounds.
        int min = Integer.MAX_VALUE;
        int max = -1;
        for (JSONObject json : this.placementJson.values()) {
            if (tag != null && tag.equals(json.optString("tag"))) {
                min = Math.min(min, json.optInt("min_position", 0));
                // A missing max_position counts as 1000000, so any matching placement raises max
                // to 0 or more.
                max = Math.max(max, json.optInt("max_position", 1000000));
            }
        }
        // The result spans every matching placement: ranges 2..5 and 8..12 give [2, 12], gap
        // included. No match leaves max at -1 and returns null.
        return max < 0 ? null : new int[]{min, max};
    }

    public String[] getPlacements(String tag) {
        List<String> ids = new ArrayList<String>();
        for (Map.Entry<String, JSONObject> entry : this.placementJson.entrySet()) {
            // A null tag matches nothing, giving an empty array.
            if (tag != null && tag.equals(entry.getValue().optString("tag"))) {
                ids.add(entry.getKey());
            }
        }
        // Ids come in HashMap iteration order, not in the order of the hierarchy JSON.
        return ids.toArray(new String[ids.size()]);
    }

    /**
     * The index of the placement of this tag that serves the given stream position, or -1.
     */
    public int getPlacementIndex(String tag, int streamPosition) {
        String[] placements = getPlacements(tag);
        for (int i = 0; i < placements.length; i++) {
            JSONObject json = this.placementJson.get(placements[i]);
            // Stream positions are zero-based while min/max are compared one-based: with min 3 and
            // max 5, positions 2 to 4 match. The first match in getPlacements order wins.
            if (streamPosition + 1 >= json.optInt("min_position", 0) && streamPosition + 1 <= json.optInt("max_position", 1000000)) {
                return i;
            }
        }
        return -1;
    }

    public RequestInfo buildRequestInfo(String tag, int position) {
        // Both this call and getPlacementIndex walk the same stored map, so the returned index
        // points into this array.
        String[] placements = getPlacements(tag);
        int index = getPlacementIndex(tag, position);
        // A position that no placement of the tag covers gives no request at all.
        if (index < 0) {
            return null;
        }
        RequestInfo info = new RequestInfo();
        info.setPlacement(placements[index]);
        // getToken makes a fresh id, so each request gets its own token.
        info.setToken(getToken());
        info.setPlacementServingFrequency(getServingFrequency(placements[index]));
        info.setRequestPositionIndex(position);
        // The rule positions start empty and the only range is the chosen placement's min and max
        // position.
        info.setRulePositionSet(new HashSet<Integer>()); info.setRulePositionRanges(java.util.Collections.singleton(new Integer[]{getStreamMinimumPosition(placements[index]), getStreamMaximumPosition(placements[index])}));
        return info;
    }

    /**
     * Records when a placement was set up. Requests for it are held back for the timeout set by
     * the host (setTimeout) after that.
     */
    public void registerPlacement(String placementId) {
        synchronized (this.registeredPlacements) {
            // Registering again restarts the guard time from now.
            this.registeredPlacements.put(placementId, this.clock.now());
        }
    }

    public boolean isInGuardTime(String placementId) {
        Long registered;
        synchronized (this.registeredPlacements) {
            registered = this.registeredPlacements.get(placementId);
        }
        // With a timeout of 3000 and registration at 10000, the check is true at 12000 and false
        // from 13000 on; an unregistered id is never held back.
        return registered != null && this.clock.now() - registered < this.timeout;
    }

    public void clearPlacement(String placementId) {
        synchronized (this.registeredPlacements) {
            // Ends any guard time for the id before its group's pending cache work is dropped.
            this.registeredPlacements.remove(placementId);
        }
        clearPlacementCache(placementId);
    }

    public void clearPlacementCache(String placementId) {
        Placement placement = getPlacement(placementId);
        if (placement != null && getCacheManager() != null) {
            // Pending work is dropped for the whole group, which other placements may share.
            getCacheManager().discardPending(placement.getGroup());
        }
    }

    public void clearCache(String label) {
        // The label names both the stream views to destroy and the group whose pending cache work
        // is dropped.
        getStreamViewCache().destroyViews(label);
        if (getCacheManager() != null) {
            getCacheManager().discardPending(label);
        }
    }

    public void removeAd(String label) {
        synchronized (this.blockedKeys) {
            // Nothing in this class removes entries again, so a label stays blocked for the life
            // of the process.
            this.blockedKeys.add(label);
        }
        // The event carries only its type; the label is not in the bundle.
        broadcast(eventBundle(EventDispatcher.EventType.AD_REMOVE));
    }

    public boolean isBlocked(String key) {
        synchronized (this.blockedKeys) {
            return key != null && this.blockedKeys.contains(key);
        }
    }

    public List<String> getBlockList() {
        synchronized (this.blockedKeys) {
            // A copy, so callers can keep it while the set changes.
            return new ArrayList<String>(this.blockedKeys);
        }
    }

    public List<String> getBlockedLabels() {
        return getBlockList();
    }

    // ---- prefetch settings from the serving config ----

    public List<String> getPreferredUnits() {
        List<String> units = new ArrayList<String>();
        // Geo labels first, then audience tags; duplicates are kept.
        units.addAll(getTargetLabels());
        return units;
    }

    public List<String> getTargetLabels() {
        // Copies both lists, so callers do not change the stored state.
        List<String> labels = new ArrayList<String>(this.geoInfo);
        labels.addAll(this.audienceTags);
        return labels;
    }

    public int getWindowSize() {
        // 0 until a serving config sets window_size.
        return this.configJson != null ? this.configJson.optInt("window_size", 0) : 0;
    }

    public double getBias() {
        // Reads min_fill_pct, falling back to 0.0.
        return this.configJson != null ? this.configJson.optDouble("min_fill_pct", 0.0) : 0.0;
    }

    public double getFloor() {
        // Reads prior_weight, falling back to 1.0.
        return this.configJson != null ? this.configJson.optDouble("prior_weight", 1.0) : 1.0;
    }

    public int getSlotCount(String groupId) {
        // groupId must not be null. With a=2 and b=3 in group g and c=1 in group h, the count for
        // g is 5; ids not in the hierarchy are skipped.
        synchronized (this.placementCounts) {
            int count = 0;
            for (Map.Entry<String, Integer> entry : this.placementCounts.entrySet()) {
                Placement placement = getPlacement(entry.getKey());
                if (placement != null && groupId.equals(placement.getGroup())) {
                    count += entry.getValue();
                }
            }
            return count;
        }
    }

    public AdModel getDebugCampaign() {
        JSONObject json = this.configJson != null ? this.configJson.optJSONObject("debug_campaign") : null;
        // Null when the config has no debug_campaign object.
        return json != null ? AdModel.fromJson(json) : null;
    }

    // ---- tokens and sessions ----

    public String createRequestId() {
        // A random UUID as 32 characters with its dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public String getToken() {
        // A new value on each call; two calls do not return the same token.
        return createRequestId();
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public List<String> getServedIds() {
        synchronized (this.servedIds) {
            return new ArrayList<String>(this.servedIds);
        }
    }

    /**
     * The connection the ads are targeted at (network type), as the caps check it.
     */
    public int getProfile() {
        // Without a core the profile is NetworkUtil.TYPE_NONE.
        return this.core != null ? this.core.getNetworkType() : NetworkUtil.TYPE_NONE;
    }

    /**
     * Ready once the repository has loaded the ad list.
     */
    public boolean isProfileReady() {
        return this.core != null && this.core.getAdRepository() != null && this.core.getAdRepository().ready;
    }

    /**
     * The ad session open now: the current activity when it is one.
     */
    public Object getCurrentSession() {
        Activity current = this.activity != null ? this.activity.get() : null;
        // Null when the activity is gone or does not implement AdSessionManager.IAdSession.
        return current instanceof AdSessionManager.IAdSession ? current : null;
    }

    public AdManager2 getSession() {
        // Returns this manager once the core is started, and null before that.
        return this.core != null && this.core.isStarted() ? this : null;
    }

    // ---- core objects ----

    public AdCacheManager getCacheManager() {
        // Null until a core exists; callers in this class check for it before use.
        return this.core != null ? this.core.getAdCacheManager() : null;
    }

    public MediaPlayerWrapper getMediaPlayerWrapper() {
        return this.mediaPlayerWrapper;
    }

    public ViewMonitor getViewMonitor() {
        return this.viewMonitor;
    }

    public void register(String placement, InstreamAdController controller) {
        synchronized (this.controllers) {
            this.controllers.put(placement, controller);
        }
    }

    public InstreamAdController getController(String placement) {
        synchronized (this.controllers) {
            return this.controllers.get(placement);
        }
    }

    public boolean hasAd(AdModel adModel) {
        // Without a core or repository nothing counts as held.
        if (this.core == null || this.core.getAdRepository() == null) {
            return false;
        }
        for (AdModel campaign : this.core.getAdRepository().getCampaigns()) {
            // Matched by campaign id only; other fields of the model are not compared.
            if (campaign.getCampaignId().equals(adModel.getCampaignId())) {
                return true;
            }
        }
        return false;
    }

    public boolean isContentCached(String requestId, String contentKey) {
        // A null content key is never treated as cached.
        return contentKey != null && this.core != null && this.core.getAdRepository() != null
                && this.core.getAdRepository().isCampaignReady(requestId, contentKey);
    }

    public void setAttached(boolean attached, AdModel adModel) {
        Bundle bundle = eventBundle(EventDispatcher.EventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE);
        // Sent as 1 for attached and 0 for detached.
        bundle.putInt("result", attached ? 1 : 0);
        bundle.putString("campaign_id", adModel.getCampaignId());
        broadcast(bundle);
    }

    /**
     * Records when the ad of a placement was shown, also as its unit's last shown time for the
     * prefetcher.
     */
    public void recordImpression(String impressionId, long time) {
        // The impression id is also looked up as a placement id, so the group's last shown time is
        // only set when it names a known placement and a config exists.
        putTimestamp(impressionId, time);
        Placement placement = getPlacement(impressionId);
        if (placement != null && this.adConfig != null) {
            this.adConfig.getCacheStore().setLastShownTime(placement.getGroup(), time);
        }
    }

    public long getTimestamp(String key) {
        synchronized (this.timestamps) {
            Long time = this.timestamps.get(key);
            // A key that was never stored reads as 0.
            return time != null ? time : 0;
        }
    }

    public void putTimestamp(String key, long time) {
        synchronized (this.timestamps) {
            this.timestamps.put(key, time);
        }
    }

    // ---- stream helpers: the stream view cache does the work ----

    public synchronized InstreamViewCache getStreamViewCache() {
        if (this.streamViewCache == null) {
            // The first build takes the whitelist of the config applied by then;
            // applyAdServingConfig later passes newer whitelists through setEventTypes.
            this.streamViewCache = new InstreamViewCache(getMethodWhitelist());
        }
        return this.streamViewCache;
    }

    public void registerStreamHelper(StreamHelper helper) {
        // Registers the helper, then activates it right away.
        getStreamViewCache().registerHelper(helper); getStreamViewCache().activate(helper);
    }

    public void unregisterStreamHelper(StreamHelper helper) {
        getStreamViewCache().unregister(helper);
    }

    public boolean isStreamHelperRegistered(StreamHelper helper) {
        return getStreamViewCache().isActive(helper);
    }

    public void refreshStreamHelper(StreamHelper helper) {
        getStreamViewCache().activate(helper);
    }

    public void requestStreamAd(String placementId, String label, int position, ADHelperListener listener, long timeoutMillis, RequestInfo requestInfo) {
        AdCacheManager cacheManager = getCacheManager();
        if (cacheManager == null) {
            if (listener != null) {
                // Without a core the listener fails at once with code 8 and no load is queued.
                listener.onFailed(null, 8);
            }
            return;
        }
        // Stream requests always use the NETWORK source.
        cacheManager.loadAd(label, placementId, position, listener, Source.NETWORK, timeoutMillis, requestInfo);
    }

    public Object getCachedAd(String label, String placementId, int position) {
        AdCacheManager cacheManager = getCacheManager();
        // A cache-only lookup with no listener; null without a core.
        return cacheManager != null ? cacheManager.loadCampaign(label, placementId, position, Source.CACHE, null) : null;
    }

    /**
     * The helper's stream views at list positions first..last.
     */
    public List<InstreamADView> getInstreamAds(String helperKey, int first, int last) {
        return getStreamViewCache().getVisibleViews(helperKey, first, last);
    }

    public void preloadInstreamAds(String placementId, int startPosition, int numAds) {
        setPlacementCounts(new String[]{placementId}, new int[]{numAds});
    }

    /**
     * A stream view for the helper (identifier) showing the ad model at the request position,
     * reused from the view cache when one exists for the same position.
     */
    public InstreamADView createInstreamAd(Context context, int position, String sequence, String identifier, Object adModel, StreamHelper.TransientProperties properties, int requestPosition, int width, boolean anchored) {
        if (!(adModel instanceof AdModel)) {
            return null;
        }
        // Views are cached under identifier_sequence_requestPosition, e.g. "feed_3_7" for
        // identifier feed, sequence 3 and request position 7; a model that is not an AdModel gives
        // no view.
        return getStreamViewCache().obtainView(context, position, identifier, identifier + "_" + sequence + "_" + requestPosition, (AdModel) adModel, properties, requestPosition, width, anchored);
    }

    public SplashAD getSplashAd(Context context, boolean useCache, boolean playRightAway) {
        // No placement id is passed, so the splash is created without one.
        return getSplashAd(context, null, useCache, playRightAway);
    }

    public SplashAD getSplashAd(Context context, String placementId, boolean useCache, boolean playRightAway) {
        // The overloads take the flags in different orders: useCache picks the timeout (0 when
        // true, the manager's timeout otherwise) and playRightAway is moved to the third argument.
        return getSplashAd(context, placementId, playRightAway, useCache ? 0L : this.timeout);
    }

    public SplashAD getSplashAd(Context context, String placementId, boolean playRightAway, long timeout) {
        return new SplashAD(context, placementId, playRightAway, timeout);
    }

    // ---- tracking: everything goes to the core as events ----

    /**
     * Sends an ad event for the payload's campaign through the core. AdEventHandler records it,
     * and runs the campaign's trigger response for the event (a click opens its landing page,
     * tracking URLs are fired). A payload that carries its own URLs (a video's progress URLs of
     * the offsets reached) has those called instead of the response, which lists every offset's.
     */
    public void track(String key, TrackingEvent.TrackingPayload payload) {
        // Payloads without a model, or marked not to be sent, are dropped before any event is
        // built.
        if (payload == null || payload.adModel == null || !payload.shouldSend) {
            return;
        }
        Bundle bundle = eventBundle(EventDispatcher.EventType.AD_EVENT);
        bundle.putInt("ad_event_type", payload.event.ordinal());
        bundle.putString("campaign_id", payload.adModel.getCampaignId());
        // The first non-null list wins: progressUrls, then urls, then trackingUrls.
        List<String> urls = payload.progressUrls != null ? payload.progressUrls : payload.urls != null ? payload.urls : payload.trackingUrls;
        // A payload without a scope looks up the response for "*".
        TriggerResponse response = payload.adModel.getTriggerResponse(payload.scope != null ? payload.scope : "*", payload.event);
        if (urls != null) {
            bundle.putStringArray("tracking_urls", urls.toArray(new String[urls.size()]));
        } else if (response != null) {
            bundle.putParcelable("response", response);
        }
        // The request id is sent in place of the placement when it is set.
        bundle.putString("placement", payload.requestId != null ? payload.requestId : payload.placement);
        if (payload.trackingUrl != null) {
            bundle.putString("tracking_source", payload.trackingUrl);
        }
        broadcast(bundle);
        // Only impressions are recorded as served, and only after the event has been sent.
        if (payload.event == AdEventType.IMPRESSION) {
            synchronized (this.servedIds) {
                this.servedIds.add(payload.adModel.getCampaignId());
            }
        }
    }

    public void sendEvent(Object event) {
        Bundle bundle = eventBundle(EventDispatcher.EventType.EVENT_TRACKING);
        // String.valueOf turns a null event into the text "null".
        bundle.putString("event", String.valueOf(event));
        broadcast(bundle);
    }

    public void sendEvent(String eventKey, JSONObject params) {
        Bundle bundle = eventBundle(EventDispatcher.EventType.EVENT_TRACKING);
        bundle.putString("key", eventKey);
        // Null params are sent as a null string, not as "{}".
        bundle.putString("event", params != null ? params.toString() : null);
        broadcast(bundle);
    }

    public void reportAdEvent(Ad ad, int adType, String eventName) {
        Bundle bundle = eventBundle(EventDispatcher.EventType.EVENT_TRACKING);
        bundle.putString("key", eventName);
        bundle.putInt("ad_type", adType);
        // Without an ad only the event name and ad type are sent.
        if (ad != null) {
            bundle.putString("placement", ad.getPlacement());
            bundle.putString("token", ad.getToken());
            bundle.putString("campaign_id", ad.getCampaignId());
        }
        broadcast(bundle);
    }

    /**
     * Reports the outcome of an ad request (1 success, otherwise the error code) and its
     * elapsed time; AdEventHandler counts it for the placement's group.
     */
    public void reportEvent(String token, String placement, int place, int result, long elapsedTime) {
        Bundle bundle = eventBundle(EventDispatcher.EventType.AD_REQUEST);
        bundle.putString("token", token);
        bundle.putString("placement", placement);
        bundle.putInt("place", place);
        bundle.putInt("result", result);
        bundle.putLong("elapsed_time", elapsedTime);
        broadcast(bundle);
    }

    public void trackVideoView(String token, String extraInfo, boolean flushed, AdModel adModel, int sequence, int position, int progress, boolean hasMoatTracker) {
        Bundle bundle = eventBundle(EventDispatcher.EventType.VIDEO_VIEW);
        bundle.putString("token", token);
        bundle.putString("extra_info", extraInfo);
        bundle.putBoolean("flushed", flushed);
        bundle.putString("campaign_id", adModel != null ? adModel.getCampaignId() : null);
        bundle.putInt("sequence", sequence);
        bundle.putInt("position", position);
        bundle.putInt("progress", progress);
        bundle.putBoolean("moat", hasMoatTracker);
        if (adModel != null) {
            // The response is looked up for scope "*" and VIDEO_VIEW, and left out when the
            // campaign has none.
            TriggerResponse response = adModel.getTriggerResponse("*", AdEventType.VIDEO_VIEW);
            if (response != null) {
                bundle.putParcelable("response", response);
            }
        }
        broadcast(bundle);
    }

    /**
     * Sends the request counts of one batch to the server with the SDK's queued events; true when
     * the batch was handed on.
     */
    public boolean submitRequestCounts(Map<String, Integer> counts) {
        // Null or empty batches, or a missing core, are refused and leave the totals untouched.
        if (counts == null || counts.isEmpty() || this.core == null) {
            return false;
        }
        // The batch is queued and the events are flushed before the local totals are updated.
        this.core.getTracker().trackRequestCounts(counts);
        this.core.flushEvents();
        synchronized (this.requestCounts) {
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                Integer old = this.requestCounts.get(entry.getKey());
                // Totals add up across batches: {g:4} plus a batch {g:3, h:1} gives {g:7, h:1}.
                this.requestCounts.put(entry.getKey(), (old != null ? old : 0) + entry.getValue());
            }
        }
        return true;
    }

    /**
     * Stores the request count totals per placement group.
     */
    public void save() {
        SharedPreferences.Editor editor = getDbHelper().edit();
        synchronized (this.requestCounts) {
            for (Map.Entry<String, Integer> entry : this.requestCounts.entrySet()) {
                // One key per entry, named request_count_ followed by the key; earlier stored
                // values for the same key are overwritten.
                editor.putInt("request_count_" + entry.getKey(), entry.getValue());
            }
        }
        // apply writes in the background, so the values may not be on disk yet when save returns.
        editor.apply();
    }

    /**
     * The SDK's own key-value store (request counts, request throttling).
     */
    public SharedPreferences getDbHelper() {
        // Private to the app; Android returns the same preferences object for the same name within
        // the process.
        return this.context.getSharedPreferences("i2w_requests", Context.MODE_PRIVATE);
    }

    private Bundle eventBundle(EventDispatcher.EventType type) {
        Bundle bundle = new Bundle();
        // The type is sent as its ordinal, so its number depends on the declaration order in
        // EventDispatcher.EventType.
        bundle.putInt("type", type.ordinal());
        return bundle;
    }

    private void broadcast(Bundle bundle) {
        // Without a core the event is dropped without notice.
        if (this.core != null) {
            this.core.broadcast(bundle);
        }
    }

    // ---- identity ----

    public String getCrystalId() {
        return DeviceUtils2.getCrystalId(this.context);
    }

    public String getAppKey() {
        // The app_key from the serving config wins; otherwise the package name is used.
        if (this.configJson != null && this.configJson.has("app_key")) {
            return this.configJson.optString("app_key");
        }
        return this.context.getPackageName();
    }

    public String getDeviceId() {
        return DeviceInfoProvider.getInstance(this.context).getDeviceId();
    }

    public String getAndroidId() {
        return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAndroidIdMd5() {
        // Null when the Android id is null.
        return digest("MD5", getAndroidId());
    }

    public String getIdfa() {
        return DeviceInfoProvider.get(this.context).getAdvertisingId();
    }

    public String getIdfaMd5() {
        // Both hashes of the advertising id are null when it is null.
        return digest("MD5", getIdfa());
    }

    public String getIdfaSha1() {
        return digest("SHA-1", getIdfa());
    }

    public boolean isDoNotTrack() {
        return DeviceInfoProvider.get(this.context).isLimitAdTrackingEnabled();
    }

    public String getIp() {
        return this.ip;
    }

    public String getIpv6() {
        return this.ipv6;
    }

    public String getGeoGroupId() {
        return this.geoGroupId;
    }

    public int getGeoId() {
        return this.geoId;
    }

    public int getGroupId() {
        // 0 until a serving config sets group_id.
        return this.configJson != null ? this.configJson.optInt("group_id", 0) : 0;
    }

    public boolean isInUserGroup() {
        return this.debug;
    }

    public String getUserGroup() {
        // Empty until a serving config sets user_group.
        return this.configJson != null ? this.configJson.optString("user_group", "") : "";
    }

    private static String digest(String algorithm, String value) {
        // A null value gives null instead of hashing anything.
        if (value == null) {
            return null;
        }
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking gives 0..255, so each byte is exactly two lowercase hex digits: 32
                // characters for MD5 and 40 for SHA-1.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    // ---- config update state (ConfigUpdater) ----

    public boolean needsGeoInfo() {
        return this.geoInfoNeeded;
    }

    public void setGeoInfoNeeded(boolean needed) {
        this.geoInfoNeeded = needed;
    }

    public void setGeoInfo(List<String> geoInfo) {
        // A null list is stored as an empty one, so getTargetLabels can always copy it.
        this.geoInfo = geoInfo != null ? geoInfo : new ArrayList<String>();
        this.geoInfoNeeded = false;
    }

    /**
     * Reads the geo lookup: ip, ipv6, geo_id, geo_group_id and the list of geo labels ("geo").
     */
    public boolean applyGeoInfo(JSONObject json) {
        if (json == null) {
            return false;
        }
        // Each call replaces all geo fields; keys missing from the JSON reset them to null or 0.
        this.ip = json.optString("ip", null);
        this.ipv6 = json.optString("ipv6", null);
        this.geoId = json.optInt("geo_id", 0);
        this.geoGroupId = json.optString("geo_group_id", null);
        List<String> labels = new ArrayList<String>();
        JSONArray geo = json.optJSONArray("geo");
        for (int i = 0; geo != null && i < geo.length(); i++) {
            labels.add(geo.optString(i));
        }
        // Also clears the geo due flag before the change is broadcast.
        setGeoInfo(labels);
        broadcast(eventBundle(EventDispatcher.EventType.DATA_GEO_CHANGED));
        return true;
    }

    public boolean needsAdServingConfig() {
        return this.adServingNeeded;
    }

    public void setAdServingNeeded(boolean needed) {
        this.adServingNeeded = needed;
    }

    /**
     * Takes a downloaded serving config. A new config makes the placement hierarchy, the tag
     * settings and the audience tags due again.
     */
    public boolean applyAdServingConfig(JSONObject json) {
        if (json == null) {
            return false;
        }
        // The config is parsed before anything is stored, so a parse failure leaves the old state
        // as it was.
        AdConfig config = AdConfig.fromJson(json);
        if (config == null) {
            return false;
        }
        // configJson must be set before the whitelist is read, because getMethodWhitelist reads
        // it.
        this.configJson = json;
        getStreamViewCache().setEventTypes(getMethodWhitelist());
        // adConfig is set only after the view cache has the new whitelist.
        this.adConfig = config;
        this.adServingNeeded = false;
        // The other three parts are due again because they depend on the serving config.
        this.placementHierarchyNeeded = true;
        this.tagSettingsNeeded = true;
        this.audienceTagsNeeded = true;
        broadcast(eventBundle(EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED));
        return true;
    }

    public long getLastVersion() {
        return this.lastVersion;
    }

    /**
     * A newer config version makes the stored assets out of date.
     */
    public void resetLastVersion() {
        // Records the current config version, or 0 before any config.
        this.lastVersion = this.adConfig != null ? this.adConfig.getVersion() : 0;
        this.assetsNeeded = true;
    }

    public boolean isAssetsUpdated() {
        // Needs assets not due and stored for at least the config's version: assets at version 11
        // against config version 12 give false.
        return !this.assetsNeeded && this.adConfig != null && this.assetsVersion >= this.adConfig.getVersion();
    }

    public void setAssetsNeeded(boolean needed) {
        this.assetsNeeded = needed;
    }

    public void setAssetsStatus(String status, long version) {
        // Only the status "Y" marks the assets as stored; any other status makes them due again
        // and keeps assetsReady as it was.
        if ("Y".equals(status)) {
            this.assetsVersion = version;
            this.assetsReady = true;
            this.assetsNeeded = false;
            broadcast(eventBundle(EventDispatcher.EventType.DATA_ASSET_READY));
        } else {
            this.assetsNeeded = true;
        }
    }

    public boolean needsPlacementHierarchy() {
        return this.placementHierarchyNeeded;
    }

    public String getPlacementHierarchyUrl() {
        if (this.configJson != null && this.configJson.has("placement_url")) {
            // An explicit placement_url in the config wins over the built path.
            return this.configJson.optString("placement_url");
        }
        // Otherwise the path is the config's base URL, then the crystal id, then placements.json;
        // null before any config.
        return this.adConfig != null ? String.format("%s/%s/placements.json", this.adConfig.getBaseUrl(), getCrystalId()) : null;
    }

    /**
     * Takes the placement hierarchy: "placements" is a list of placement objects (id, group,
     * type, tag, min_position, max_position, serving_freq), which may nest "children".
     */
    public boolean applyPlacementHierarchy(JSONObject json) {
        if (json == null) {
            return false;
        }
        // Parsed first; on failure neither the placement JSON nor the setting changes.
        AdSetting setting = AdSetting.fromJson(json);
        if (setting == null) {
            return false;
        }
        Map<String, JSONObject> placements = new HashMap<String, JSONObject>();
        // The map is filled completely before it replaces the old one, so readers see either the
        // old table or the new one.
        collectPlacements(json.optJSONArray("placements"), placements);
        this.placementJson = placements;
        this.adSetting = setting;
        this.placementHierarchyNeeded = false;
        // Sent only after both the raw JSON map and the parsed setting are in place.
        broadcast(eventBundle(EventDispatcher.EventType.DATA_PH_CFG_CHANGED));
        return true;
    }

    private void collectPlacements(JSONArray array, Map<String, JSONObject> into) {
        // Walks the tree depth-first and stores parents and children in one flat map; a later
        // placement with the same id replaces an earlier one.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject placement = array.optJSONObject(i);
            if (placement != null) {
                into.put(placement.optString("id"), placement);
                collectPlacements(placement.optJSONArray("children"), into);
            }
        }
    }

    public boolean needsTagSettings() {
        return this.tagSettingsNeeded;
    }

    public boolean applyTagSettings(JSONObject json) {
        if (json == null) {
            return false;
        }
        // Stored whole; only isHotpatchBlocked reads from it here, and no event is sent.
        this.tagSettings = json;
        this.tagSettingsNeeded = false;
        return true;
    }

    public boolean needsAudienceTags() {
        return this.audienceTagsNeeded;
    }

    public boolean applyAudienceTags(List<String> tags) {
        // Always succeeds; a null list is stored as empty.
        this.audienceTags = tags != null ? tags : new ArrayList<String>();
        this.audienceTagsNeeded = false;
        broadcast(eventBundle(EventDispatcher.EventType.AUDIENCE_TARGETING_UPDATE));
        return true;
    }

    public boolean isUpdateRequired() {
        return this.updateRequired;
    }

    public void setUpdateRequired(boolean required) {
        this.updateRequired = required;
    }

    /**
     * Script ("hotpatch") loading of providers is blocked when the tag settings say so.
     */
    public boolean isHotpatchBlocked() {
        // Not blocked before tag settings arrive or when the key is missing.
        return this.tagSettings != null && this.tagSettings.optBoolean("hotpatch_blocked", false);
    }

    /**
     * Shows and hides the ad views whose content view is visible (cards with a Moat tracker leave
     * that to it): while views are registered it checks them in turn on the main thread; a
     * viewable view is shown and its tracking started, one no longer viewable or unregistered has
     * its tracking stopped and is hidden.
     */
    public static class ViewMonitor implements Runnable {
        /**
         * Milliseconds between checks while any view is registered.
         */
        private static final long CHECK_INTERVAL = 200;

        /**
         * Views to check; shown holds the ones currently shown and tracked.
         */
        private final Set<AdBaseView> views = new HashSet<AdBaseView>();
        private final Set<AdBaseView> shown = new HashSet<AdBaseView>();
        private final Handler handler = new Handler(Looper.getMainLooper());

        public synchronized void register(AdBaseView view) {
            this.views.add(view);
            // Removing first keeps at most one pending run from registrations, which then runs as
            // soon as the main thread gets to it.
            this.handler.removeCallbacks(this);
            this.handler.post(this);
        }

        public synchronized void unregister(AdBaseView view) {
            this.views.remove(view);
            // A view is only stopped and hidden if it was shown; one never shown is just dropped.
            if (this.shown.remove(view)) {
                view.stopTracking();
                view.hide();
            }
        }

        @Override
        public synchronized void run() {
            // Iterates a copy so the view callbacks can register or unregister without breaking
            // the loop.
            for (AdBaseView view : new ArrayList<AdBaseView>(this.views)) {
                boolean viewable = view.isViewable();
                // add returns false for a view already shown, so show and startTracking run once
                // per visible period.
                if (viewable && this.shown.add(view)) {
                    view.show();
                    view.startTracking();
                } else if (!viewable && this.shown.remove(view)) {
                    view.stopTracking();
                    view.hide();
                }
            }
            // The loop stops once no view is left; the next register starts it again.
            if (!this.views.isEmpty()) {
                this.handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    }
}
