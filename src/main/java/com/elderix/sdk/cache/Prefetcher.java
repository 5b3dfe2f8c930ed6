/*
 * Chooses which ad creatives to download and which provider units to request profiles for, for
 * each placement unit, and hands the results to the SDK's download queue. Each pass gathers
 * eligible active campaigns and provider units and orders them in a PrefetchTask priority queue.
 * It then takes tasks until the unit's slot budget runs out: a campaign task enqueues cache
 * entries for its missing assets, and a run of provider tasks shares one slot and triggers profile
 * fetches. prefetchUnit, prefetchUnits and reschedule drive the single-unit pass, and reschedule
 * also runs the look-ahead pass over all units when the channel period is not valid. Download
 * listeners built by buildEntry record the in-flight creative and entry, and each pass reads them
 * under the object lock so that creative's key and slot are not claimed again. Once shutDown sets
 * its flag, every later pass returns at once.
 */
package com.elderix.sdk.cache;

import android.util.SparseBooleanArray;

import com.elderix.sdk.frequency.CapFilter;
import com.elderix.sdk.config.AdChannel;
import com.elderix.sdk.config.CacheStore;
import com.elderix.sdk.net.CacheEntry;
import com.elderix.sdk.net.DownloadQueue;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.CampaignMode;
import com.elderix.sdk.model.ContentType;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.provider.AdRepository;
import com.elderix.sdk.tracking.AdTracker;
import com.elderix.sdk.util.AdStateUtil;
import com.elderix.sdk.util.AdUtils;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.ErrorLog;
import com.elderix.sdk.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Entry points that start a pass are synchronized on this instance, and the download listeners
 * lock the same monitor when they touch the in-flight fields, so passes and listener updates never
 * interleave on that state.
 */
public class Prefetcher {

    /**
     * Copied from the ad config by refreshSettings; while false, every pass returns before
     * touching the queue.
     */
    private boolean							serving = false;
    /**
     * Also set by refreshSettings; supplies the last shown time of a unit for the frequency check.
     */
    private CacheStore 					    cacheStore = null;
    private AdCore							sdk = null;
    /**
     * Seeded from the ad manager in the constructor and changed only through setAssetReady; while
     * false, every pass returns early.
     */
    private boolean							assetReady = false;

    /**
     * Set once by shutDown and never reset, so this instance stops prefetching for good.
     */
    private boolean							shutDown = false;
    /**
     * Campaign whose asset is downloading now, set in onStart and cleared on completion or a
     * matching failure; each pass treats its key as already active and its slot as reserved.
     */
    private AdModel                         downloadingCreative = null;
    /**
     * Its session tracks every campaign that gets queued for download.
     */
    private AdTracker                       adTracker = null;

    /**
     * Entry that is downloading now; cancelDownloads and shutDown mark it dirty.
     */
    private CacheEntry                      downloadingTask = null;

    /**
     * Wraps either a campaign (creative) or a provider unit (unit), never both, so every getter
     * branches on whether creative is set. The score is only read for provider tasks, where it
     * smooths the fill rate in the comparator.
     */
    @SuppressWarnings("unchecked")
    static class PrefetchTask {

        private AdRepository.ProviderAd unit = null;
        private AdModel creative = null;
        /**
         * Prior added to both fills and requests when ranking providers; campaign tasks keep the
         * default of 1.0.
         */
        private double score = 1.0;

        public PrefetchTask(AdRepository.ProviderAd unit, double score) {
            this.unit = unit;
            this.score = score;
        }

        public PrefetchTask(AdModel creative) {
            this.creative = creative;
        }

        /**
         * Always 0, so every download request built from a task carries the same type.
         */
        public int getType() {
            return 0;
        }

        /**
         * For providers the layer stands in for priority, so campaigns and providers compete on
         * one scale.
         */
        public int getPriority() {
            return creative != null ? creative.getPriority() : unit.layer;
        }

        /**
         * The provider weight is truncated to an int, so a weight of 2.9 ranks as 2.
         */
        public int getRank() {
            return creative != null ? creative.getRank() : (int) unit.weight;
        }

        public int getId() {
            return creative != null ? creative.getId() : unit.unitId;
        }

        public long getStartTime() {
            return creative != null ? creative.getStartTime() : 0;
        }

        /**
         * Used to stop two tasks with overlapping targeting keys or labels from both taking a slot
         * in one pass. The provider branch copies the labels into a new set, so later additions to
         * that set do not change the unit.
         */
        public Set<String> getKeys() {
            return creative != null ? creative.getTargeting().getKeys() : new HashSet<String>(unit.labels.getLabels());
        }

        /**
         * Orders the queue so that poll returns the most wanted task first.
         */
        static class PrefetchTaskComparator implements Comparator {

            @Override
            public int compare(Object o1, Object o2) {
                return compareTasks((PrefetchTask) o1, (PrefetchTask) o2);
            }

            public int compareTasks(PrefetchTask task1, PrefetchTask task2) {
                // A higher priority sorts first: priorities 5 and 3 give 3 minus 5, which is
                // negative, so the priority-5 task polls first.
                if (task2.getPriority() != task1.getPriority()) {
                    return task2.getPriority() - task1.getPriority();
                }

                // At equal priority any campaign sorts ahead of any provider.
                if (task1.creative == null && task2.creative != null) {
                    return 1;
                } else if (task1.creative != null && task2.creative == null) {
                    return -1;
                } else if (task1.creative != null) {		// Campaign.
                    if (task2.getRank() != task1.getRank()) {
                        return task2.getRank() - task1.getRank();
                    } else {
                        if (task2.getStartTime() != task1.getStartTime()) {
                            long diff = task2.getStartTime() - task1.getStartTime();
                            return (diff > 0) ? -1 : 1;
                        } else {
                            return (task2.getId() - task1.getId());
                        }
                    }
                } else {		// provider.
                    // Smoothed fill rate times weight. With weight 2, fills 3, requests 9 and
                    // score 1 this is 2 × 4 / 10 = 0.8, while a new unit with weight 1, no fills,
                    // no requests and score 1 gets 1.0 and polls first.
                    double fillrate1 = task1.unit.weight * (task1.score + task1.unit.fills) / (task1.score + task1.unit.requests);
                    double fillrate2 = task2.unit.weight * (task2.score + task2.unit.fills) / (task2.score + task2.unit.requests);

                    // Rates within 0.0001 count as equal, so rounding noise does not decide the
                    // order.
                    if (Math.abs(fillrate1 - fillrate2) < 0.0001) {
                        // On a tie a heavier unit wins, then the unit with fewer requests, then
                        // the lower unit id, so the order stays fixed.
                        if (Math.abs(task1.unit.weight - task2.unit.weight) > 0.0001) {
                            return (task1.unit.weight > task2.unit.weight) ? -1 : 1;
                        } else if (task1.unit.requests != task2.unit.requests) {
                            return (task1.unit.requests > task2.unit.requests) ? 1 : -1;
                        }
                        return task1.unit.unitId - task2.unit.unitId;
                    } else {
                        // A higher estimated fill rate sorts first.
                        return (fillrate2 > fillrate1) ? 1 : -1;
                    }
                }
            }
        }
    }

    /**
     * refreshSettings has to run before the first pass, since serving and cacheStore are only
     * filled there.
     */
    public Prefetcher(AdCore sdk){
        adTracker = new AdTracker();
        this.sdk = sdk;
        refreshSettings();
        assetReady = sdk.getAdManager().isAssetReady();
    }

    /**
     * If the manager or its config is missing, serving and cacheStore keep their previous values,
     * which are false and null on a new instance.
     */
    public void refreshSettings(){
        AdManager2 manager = sdk.getAdManager();

        if (manager != null && manager.getAdConfig() != null) {
            serving = manager.getAdConfig().isEnabled();
            cacheStore = manager.getAdConfig().getCacheStore();
        }
    }

    public void setAssetReady(boolean assetReady) {
        this.assetReady = assetReady;
    }

    /**
     * Returns null unless the manager is in debug mode, so containsUnit then reports no unit as
     * debug.
     */
    private String[] getDebugUnits() {
        return sdk.getAdManager().isDebug() ? sdk.getDebugUnitList() : null;
    }

    /**
     * Exact string match. A null id or list gives false.
     */
    private boolean containsUnit(String unitId, String[] units) {
        if (unitId == null || units == null) {
            return false;
        }
        for (String u : units) {
            if (u.equals(unitId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the in-flight entry dirty and clears the SDK's pending requests. Queued entries in the
     * download queue are not touched here.
     */
    public synchronized void cancelDownloads() {
        if (downloadingTask != null)
            downloadingTask.markDirty();
        sdk.clearPending();
    }

    /**
     * A quota of 0 leaves the slot budget to the channel's request policy.
     */
    public synchronized void prefetchUnit(String unitId) throws IOException{
        this.prefetchUnitWithQuota(unitId, 0);
    }

    /**
     * Single-unit pass, called under the lock held by its public callers. The quota can raise the
     * number of slots filled but never lowers it below the policy count, or below 1.
     */
    private void prefetchUnitWithQuota(String unitId, int quota) throws IOException {
        AdManager2 manager = sdk.getAdManager();
        DownloadQueue downloadQueue = sdk.getDownloadQueue();
        CacheMode cacheMode = sdk.getCacheMode();
        AdChannel adChannel = manager.getAdChannel();
        List<AdModel> campaigns = sdk.getAdRepository().getCampaigns();
		List<AdRepository.ProviderAd> providers = sdk.getAdRepository().getAdUnits();
        List<String> preferredUnits = manager.getPreferredUnits();

        // The checks below run in order: shutdown, then config and state, then cache mode, then
        // data limit, then asset specs. Each failing check except the first two empties the queue
        // before returning.
        if (shutDown) {
            Logger.log("SDK shut down (dynamicPrefetch) ");
            return;
        }

        // Only serving and assetReady go into the log; the three null checks fail silently.
        if (!serving || !assetReady || downloadQueue == null || cacheMode == null || adChannel == null) {
            Logger.log("Sanity checks (dynamicPrefetch) : serving[%s] assetReady[%s]", serving, assetReady);
            return;
        }
        else if (cacheMode.getMode() == CacheMode.DISABLED) {
            downloadQueue.clear();
            return;
        }

        int networkType = sdk.getNetworkType();
        boolean forceFill = manager.isForced();

        // A forced fill bypasses the over-limit check.
        boolean exceedLimit = !forceFill && AdStateUtil.isOverLimit(networkType, sdk, adChannel);
        if (exceedLimit) {
            downloadQueue.clear();
            return;
        }

        // An empty spec list stops the pass unless a fill is forced. When it is forced, the specs
        // can still be null and are only read on network type 1.
        List<Asset.AssetSpec> assetSpecs = AdStateUtil.getAssetSpecs(adChannel, sdk.getAssetSpecs());
        if (!forceFill) {
            if (assetSpecs == null || assetSpecs.size() == 0) {
                downloadQueue.clear();
                return;
            }
        }

        // The batch opens before the placement lookup, so a unit with no placement returns with
        // the batch already opened.
        downloadQueue.beginBatch();

        Placement placement = manager.getPlacement(unitId);
        if (placement == null) {
            return;
        }
        String[] debugUnits = getDebugUnits();
        boolean isDebug = containsUnit(unitId, debugUnits);
        // Stream placements let CPH campaigns through without checking their unit list.
        boolean isStreamAd = placement.getContentType() == ContentType.STREAM;

        // Orders all candidates for this unit by PrefetchTaskComparator. The initial capacity of 5
        // is only a sizing hint.
        PriorityQueue<PrefetchTask> priorityQueue = new PriorityQueue<PrefetchTask>(5, new PrefetchTask.PrefetchTaskComparator());
        // Keyed both by campaign slot ids and by provider unit ids, so a campaign holding slot N
        // also blocks the provider whose unit id is N.
        SparseBooleanArray reservedSlots = new SparseBooleanArray();

        Set<String> preferredGroups = new HashSet<String>();
        for (String preferredUnit : preferredUnits) {
            preferredGroups.add(new String(preferredUnit));
        }

        // Keys that are already queued or downloading. A campaign with one of these keys still
        // uses up a slot but is not queued again.
        Set<String> activeKeys = downloadQueue.getActiveKeys();
        // The in-flight fields are written by listener threads, so they are read under the same
        // monitor the listeners use.
        synchronized (this) {
            if (downloadingCreative != null) {
                activeKeys.add(downloadingCreative.getKey());
                if (downloadingCreative.getSlotId() != -1) {
                    reservedSlots.put(downloadingCreative.getSlotId(), true);
                }
            }
        }

        // Targeting keys and labels already claimed in this pass.
        Set<String> usedKeys = new HashSet<String>();

        long now = manager.getClock().now();
        int windowSize = manager.getWindowSize();

        // Campaign filter. A campaign that passes every check reserves its slot and joins the
        // queue.
        for(AdModel creative : campaigns) {
            if (!creative.isActive()) {
                continue;
            }
            // A forced fill queues only the first active campaign and skips every other check,
            // including the unit match.
            if (forceFill) {
                priorityQueue.add(new PrefetchTask(creative));
                break;
            } else {
                CampaignMode mode = creative.getMode();
                // A campaign waiting for its creative still reserves its slot, so no provider
                // takes that slot while it waits.
                if ((creative.getState() != AdModel.AdState.MARK_DELETED)) {
                    if ((creative.getState() == AdModel.AdState.NEED_CREATIVE) && creative.needsCreative()) {
                        if (creative.getSlotId() != -1) {
                            reservedSlots.put(creative.getSlotId(), true);
                        }
                        continue;
                    }

                    // Only campaigns whose start and end bracket the current clock are kept.
                    if (creative.getStartTime() > now || creative.getEndTime() < now) {
                        continue;
                    }

                    // The campaign must list this unit, unless this is a stream placement and the
                    // campaign is CPH.
                    boolean unitSkipped = true;
                    if (!isStreamAd || mode != CampaignMode.CPH) {
                        String[] scheduledUnits = creative.getUnitIds();
                        for (String u : scheduledUnits) {
                            if (u.equals(unitId)) {
                                unitSkipped = false;
                                break;
                            }
                        }
                        if (unitSkipped) {
                            continue;
                        }
                    }

                    // CPD and CPH campaigns that are already READY need nothing more.
                    if ((mode == CampaignMode.CPD || mode == CampaignMode.CPH) && creative.getState() == AdModel.AdState.READY) {
                        continue;
                    }

                    // A campaign with its own slot ignores the unit's last shown time, so the
                    // interval since the last display does not block it.
                    long lastShownTime = cacheStore.getLastShownTime(unitId);
                    if (creative.getSlotId() != -1) {
                        lastShownTime = 0;
                    }

                    if (CapFilter.isBlocked(creative, now, lastShownTime, windowSize, manager.getBlockList(), sdk.getAdRepository().getImpressionTracker())) {
                        continue;
                    }

                    // On network type 1, a campaign whose assets match the specs is skipped, and
                    // so is a provider unit below.
                    if (networkType == 1 && AdStateUtil.matchesSpecs(assetSpecs, creative)) {
                        continue;
                    }

                    if (!CapFilter.matchesAnyGroup(creative.getGroups(), preferredGroups)) {
                        continue;
                    }

                    if (creative.getSlotId() != -1) {
                        reservedSlots.put(creative.getSlotId(), true);
                    }
                    priorityQueue.add(new PrefetchTask(creative));
                }
            }
        }

        // Provider filter. The scoring inputs are read once, and a unit that passes every check is
        // queued only if this unit is one of its placement groups.
        long clock = manager.getClock().now();
        double gpWeight = sdk.getConfig().getPriorityWeight();
        // Minimum score a provider needs to be considered at all. It is separate from the
        // threshold that closes a group of providers later.
        double minIfPct = manager.getBias();
        double priorWeight = manager.getFloor();

        for(AdRepository.ProviderAd unit : providers){
            if (reservedSlots.get(unit.unitId)) {
                continue;
            }
            if (now <= unit.wakeTime) {
                continue;
            }

            if (!CapFilter.matchesAnyGroup(unit.targetGroups, preferredGroups)){
                continue;
            }

            if (CapFilter.anyLabelCapped(unit.labels, clock, sdk.getAdRepository().getImpressionTracker())) {
                continue;
            }

            // A unit with no stored profile waits until its guard time has passed.
            if ((!sdk.getAdRepository().hasProfile(unit)) && sdk.getAdRepository().isWithinGuardTime(unit)) {
                continue;
            }

            if (scoreCandidate(gpWeight, unit, priorWeight) < minIfPct) {
                continue;
            }

            if (networkType == 1 && AdUtils.hasMatchingSpec(unit.hasVideo, assetSpecs)) {
                continue;
            }

            // The task is added at most once, even if the id appears twice in placementGroups.
            for(String id : unit.placementGroups) {
                if(id.equals(unitId)) {
                    priorityQueue.add(new PrefetchTask(unit, priorWeight));
                    break;
                }
            }
        }

        // The policy turns the unit's slot count plus its prefetch delay into asset counts.
        AdChannel.RequestPolicy requestPolicy  = adChannel.getSourceLimit(unitId);
        AdChannel.AssetCount assetCount = requestPolicy.getAssetCount(manager.getSlotCount(unitId) + sdk.getPrefetchDelay(unitId));
        int maxUploadCount =  assetCount == null ? 0 : assetCount.getMaxCount();
        int dotCount = assetCount == null ? 0 : assetCount.getRequestLimit();
        // Slot budget. With a max count of 0 and a quota of 3 the budget is 3; with a max count of
        // 2 and a quota of 0 it is 2; with both at 0 it is 1.
        int priority = Math.max((maxUploadCount == 0) ? 1 : maxUploadCount, quota);
        double minPct = sdk.getConfig().getScoreThreshold();

        // Each loop turn takes one slot, by one campaign or by one group of providers.
        PrefetchTask task = priorityQueue.poll();
        while(priority > 0 && task != null) {
            // A task whose keys overlap keys already claimed is dropped without using up a slot. A
            // task with no keys always passes.
            if (!Collections.disjoint(usedKeys, task.getKeys())) {
                task = priorityQueue.poll();
                continue;
            }
            usedKeys.addAll(task.getKeys());

            if (task.creative != null) {
                AdModel creative = task.creative;

                // READY campaigns and campaigns with an active key still use up the slot below,
                // but nothing is queued for them.
                if (creative.getState() != AdModel.AdState.READY && !activeKeys.contains(creative.getKey())) {
                    adTracker.getSession().track(sdk.getContext(), creative);

                    // All entries of this campaign share one request that carries the debug flag,
                    // the request limit, the priority, the type and the rank.
                    DownloadQueue.DownloadRequest group = new DownloadQueue.DownloadRequest(
                            isDebug,
                            dotCount,
                            task.getPriority(),
                            task.getType(),
                            creative.getRank(),
                            0);
                    boolean requested = false;
                    for (Map.Entry<AssetKey, Asset> assetEntry : creative.getAssets().entrySet()) {
                        Asset asset  = assetEntry.getValue();
                        // Ready assets are not fetched. If no entry is built, requested stays false.
                        if (asset.isDownloadable() && AdUtils.getAssetState(sdk.getContext(), asset) != AdUtils.ASSET_READY) {
                            CacheEntry ce = buildEntry(creative, asset);
                            if (ce != null) {
                                ce.setGroup(group);
                                downloadQueue.enqueue(ce);
                                requested = true;
                            }
                        }
                    }
                    // With nothing left to download, the campaign goes straight to post
                    // processing. It is deactivated if that fails and otherwise updated with the
                    // second flag true.
                    if (!requested) {
                        if (!preparePostProcess(creative)) {
                            creative.setActive(false);
                            Logger.log("Post processing error");
                        }
                        if (creative.isActive()) {
                            sdk.updateCampaign(creative, true);
                        }
                    } else {
                        Logger.log("Add dynamic downloader enqueue [%s][%d][%s]", unitId, creative.getId(), creative.getKey());
                    }
                }
                // The slot is used up even if nothing was queued for this campaign.
                priority--;
                task = priorityQueue.poll();
                continue;
            }

            // Consecutive providers share one slot until their combined fill probability reaches the threshold.
            double pct = 0.0;
            // Only the first provider of the group passed the key check above, and only its keys
            // were added. Later providers in the group are taken without that check.
            do {
                AdRepository.ProviderAd unit = task.unit;
                // Probability that at least one provider fills, treating them as independent.
                // Scores 0.5 and then 0.4 give 0.5, then 0.5 + 0.4 × 0.5 = 0.7.
                pct += scoreCandidate(gpWeight, unit, priorWeight) * (1 - pct);

                // Reserving the unit id keeps the same provider from being claimed twice in this
                // pass.
                if(!reservedSlots.get(unit.unitId)) {
                    reservedSlots.put(unit.unitId, true);

                    // A profile is fetched only for units that lack one. The listener only logs
                    // the outcome.
                    if (!sdk.getAdRepository().hasProfile(unit)) {
                        sdk.getAdRepository().storeProfile(unit, new AdRepository.ProfileListener() {
                            @Override
                            public void onProfile(AdModel creative) {
                                Logger.log("Success to fetch ad unit provider id[%d], unit id[%d]", unit.providerId, unit.unitId);
                            }

                            @Override
                            public void onProfileEmpty() {
                                Logger.log("Fail to fetch ad unit");
                            }
                        });
                    }
                }

                // If the next task is a campaign, the group closes and that campaign is handled by
                // the outer loop with its next turn, so it is not lost.
                task = priorityQueue.poll();
            } while (pct < minPct && task != null && task.creative == null);
            // One slot for the whole provider group.
            priority--;
        }
    }

    /**
     * onLineNeeds is read at the same index as onLineUnits, so it must have at least as many
     * entries. Each entry becomes the quota for its unit.
     */
    public synchronized void prefetchUnits(List<String> onLineUnits, List<Integer> onLineNeeds) throws IOException{
        DownloadQueue downloadQueue = sdk.getDownloadQueue();
        if (shutDown) {
            Logger.log("SDK shut down (preLoad)");
            return;
        }

        if (!serving || !assetReady || downloadQueue == null) {
            Logger.log("Sanity checks (preLoad) : serving[%s] assetReady[%s]", serving, assetReady);
            return;
        }

        // Units run in list order, and each later pass sees the slots and profile fetches started
        // by the earlier ones.
        for (int idx = 0; idx < onLineUnits.size(); idx++) {
            prefetchUnitWithQuota(onLineUnits.get(idx), onLineNeeds.get(idx + 0));
        }
    }

    /**
     * Rebuilds the queue: a look-ahead pass over every unit when the channel period is not valid,
     * then a single-unit pass for each unit with waiting callbacks.
     */
    public synchronized void reschedule() throws IOException {
        boolean predictiveFetched = false;

        AdManager2 manager = sdk.getAdManager();
        DownloadQueue downloadQueue = sdk.getDownloadQueue();
        AdChannel adChannel = manager.getAdChannel();

        if (shutDown) {
            Logger.log("SDK shut down (rescheduler)");
            return;
        }

        if (!serving || !assetReady || downloadQueue == null || adChannel == null) {
            Logger.log("Sanity checks (rescheduler) : serving[%s] assetReady[%s]", serving, assetReady);
            return;
        }

        boolean validChannelPeriod = adChannel.isValid();

        // The queue is flushed before the look-ahead pass so it starts from an empty queue.
        if (!validChannelPeriod) {
            downloadQueue.flush();
            prefetchPredicted();
            predictiveFetched = true;
        }

        // A null map skips the pending phase entirely.
        Map<String, AdCacheManager.PendingGroup> pendingMap = sdk.getPendingGroups();
        if (pendingMap != null) {
            List<String> needFetchUnits = new ArrayList<String>();
            List<Integer> needFetchPriorities = new ArrayList<Integer>();

            // Only units with at least one waiting callback are refetched.
            for (String unit : pendingMap.keySet()) {
                AdCacheManager.PendingGroup pending = pendingMap.get(unit);
                if (pending != null && pending.callbacks.size() > 0) {
                    needFetchUnits.add(unit);
                    // The quota is the highest callback priority, starting from 0. Callbacks with
                    // priorities 1 and 4 give a quota of 4.
                    int priority = 0;
                    for (AdCacheManager.PendingRequest r : pending.callbacks) {
                        priority = (priority < r.priority) ? r.priority : priority;
                    }
                    needFetchPriorities.add(priority);
                }
            }

            if (needFetchUnits.size() > 0) {
                // The queue is flushed once per reschedule, so the look-ahead entries are not lost
                // when pending units follow.
                if (false == predictiveFetched) {
                    downloadQueue.flush();
                }
                for (int idx = 0; idx < needFetchUnits.size(); idx++) {
                    prefetchUnitWithQuota(needFetchUnits.get(idx), needFetchPriorities.get(idx));
                }
            }
        }
    }

    /**
     * Takes effect for good: the flag is never cleared, the current download is marked dirty and
     * the queue is flushed.
     */
    public synchronized void shutDown() {
        shutDown = true;
        DownloadQueue downloadQueue = sdk.getDownloadQueue();

        // -1 is logged in place of the counts when there is no queue.
        Logger.log("SDK shut down : serving[%s] assetReady[%s] downloadingFile[%s] pendingTask[%s] downloadTask[%s]",
                serving,
                assetReady,
                downloadingTask != null,
                downloadQueue != null ? downloadQueue.getPendingCount() : "-1",
                downloadQueue != null ? downloadQueue.getActiveCount() : "-1");

        if (downloadingTask != null)
            downloadingTask.markDirty();
        if (downloadQueue != null)
            downloadQueue.flush();
    }

    /**
     * Look-ahead pass over every unit. Campaigns starting within the channel's look-ahead window
     * are included, each unit gets its own task queue, and all entries are collected in one batch
     * queued at the end.
     */
    private void prefetchPredicted() throws IOException {
        AdManager2 manager = sdk.getAdManager();
        DownloadQueue downloadQueue = sdk.getDownloadQueue();
        CacheMode cacheMode = sdk.getCacheMode();
        AdChannel adChannel = manager.getAdChannel();
        List<AdModel> campaigns = sdk.getAdRepository().getCampaigns();
        List<AdRepository.ProviderAd> providers = sdk.getAdRepository().getAdUnits();
        List<String> preferredUnits = manager.getPreferredUnits();

        if (shutDown) {
            Logger.log("SDK shut down (predictivePrefetch)");
            return;
        }

        if (!serving || !assetReady || downloadQueue == null || cacheMode == null || adChannel == null) {
            Logger.log("Sanity checks (predictivePrefetch) : serving[%s] assetReady[%s]", serving, assetReady);
            return;
        }
        else if (cacheMode.getMode() == CacheMode.DISABLED) {
            downloadQueue.clear();
            return;
        }

        int networkType = sdk.getNetworkType();
        boolean forceFill = manager.isForced();
        boolean exceedLimit = !forceFill && AdStateUtil.isOverLimit(networkType, sdk, adChannel);

        // If the limit is exceeded, or there are no specs and no forced fill, control drops
        // through to the clear at the end.
        if (!exceedLimit) {
            List<Asset.AssetSpec> assetSpecs = AdStateUtil.getAssetSpecs(adChannel, sdk.getAssetSpecs());
            if (forceFill || (assetSpecs != null && assetSpecs.size() != 0)) {
                downloadQueue.beginBatch();

                long now = manager.getClock().now();
                int windowSize = manager.getWindowSize();
                // Campaigns that start up to this far in the future are prefetched ahead of time.
                long lookAhead = now + adChannel.getLookAhead();

                // One task queue per unit id, filled from campaign unit lists and provider
                // placement groups.
                Map<String, PriorityQueue<PrefetchTask>> queueMap = new HashMap<String, PriorityQueue<PrefetchTask>>();
                SparseBooleanArray reserved = new SparseBooleanArray();

                Set<String> preferredGroups = new HashSet<String>();
                for (String preferredUnit : preferredUnits) {
                    preferredGroups.add(new String(preferredUnit));
                }

                // As in the single-unit pass, the in-flight creative counts as active, and its
                // slot is reserved under the lock.
                Set<String> activeKeys = downloadQueue.getActiveKeys();
                synchronized (this) {
                    if (downloadingCreative != null) {
                        activeKeys.add(downloadingCreative.getKey());
                        if (downloadingCreative.getSlotId() != -1) {
                            reserved.put(downloadingCreative.getSlotId(), true);
                        }
                    }
                }

                // Shared by all units, so keys claimed for one unit cannot be claimed for another
                // in the same pass.
                Set<String> usedKeys = new HashSet<String>();
                for (AdModel creative : campaigns) {
                    if (!creative.isActive()) {
                        continue;
                    }
                    // A forced fill queues the first active campaign under its first listed unit
                    // only. If that campaign lists no unit, nothing is queued.
                    if (forceFill) {
                        String[] units = creative.getUnitIds();
                        if (units.length > 0) {
                            String unit = units[0];
                            queueMap.put(unit, new PriorityQueue<PrefetchTask>(1, new PrefetchTask.PrefetchTaskComparator()));
                            queueMap.get(unit).add(new PrefetchTask(creative));
                        }
                        break;
                    } else {
                        // Unlike the single-unit pass, READY CPD and CPH campaigns are not
                        // filtered here; they are skipped later, when their READY state is
                        // checked.
                        if ((creative.getState() == AdModel.AdState.MARK_DELETED)) {
                            continue;
                        }

                        if ((creative.getState() == AdModel.AdState.NEED_CREATIVE) && creative.needsCreative()) {
                            if (creative.getSlotId() != -1) {
                                reserved.put(creative.getSlotId(), true);
                            }
                            continue;
                        }

                        // The window spans from now to now plus the look-ahead, so future
                        // campaigns are included and expired ones are not.
                        if (creative.getStartTime() > lookAhead || creative.getEndTime() < now) {
                            continue;
                        }

                        if (networkType == 1 && AdStateUtil.matchesSpecs(assetSpecs, creative)) {
                            continue;
                        }

                        if (!CapFilter.matchesAnyGroup(creative.getGroups(), preferredGroups)) {
                            continue;
                        }

                        if (creative.getSlotId() != -1) {
                            reserved.put(creative.getSlotId(), true);
                        }

                        // The campaign is offered to each of its units that does not block it, and
                        // each such unit gets its own task.
                        String[] units = creative.getUnitIds();

                        for (int idx = 0; idx < units.length; idx++) {
                            String unit = units[idx];

                            // The frequency check is done per unit, because each unit has its own
                            // last shown time.
                            long lastShownTime = cacheStore.getLastShownTime(unit);
                            if (creative.getSlotId() != -1) {
                                lastShownTime = 0;
                            }

                            if (CapFilter.isBlocked(creative, now, lastShownTime, windowSize, manager.getBlockList(), sdk.getAdRepository().getImpressionTracker())) {
                                continue;
                            }

                            if (!queueMap.containsKey(unit)) {
                                queueMap.put(unit, new PriorityQueue<PrefetchTask>(5, new PrefetchTask.PrefetchTaskComparator()));
                            }
                            queueMap.get(unit).add(new PrefetchTask(creative));
                        }
                    }
                }

                long clock = manager.getClock().now();
                double gpWeight = sdk.getConfig().getPriorityWeight();
                double minIfPct = manager.getBias();
                double priorWeight = manager.getFloor();

                // Same provider filter as the single-unit pass, except that a passing unit is
                // added to the queue of every placement group it lists.
                for (AdRepository.ProviderAd unit : providers){
                    if (reserved.get(unit.unitId)) {
                        continue;
                    }
                    if (now <= unit.wakeTime) {
                        continue;
                    }

                    if (!CapFilter.matchesAnyGroup(unit.targetGroups, preferredGroups)) {
                        continue;
                    }

                    if (CapFilter.anyLabelCapped(unit.labels, clock, sdk.getAdRepository().getImpressionTracker())) {
                        continue;
                    }

                    if ((!sdk.getAdRepository().hasProfile(unit)) && sdk.getAdRepository().isWithinGuardTime(unit)) {
                        continue;
                    }

                    if (scoreCandidate(gpWeight, unit, priorWeight) < minIfPct) {
                        continue;
                    }

                    if (networkType == 1 && AdUtils.hasMatchingSpec(unit.hasVideo, assetSpecs)) {
                        continue;
                    }

                    for (String unitId : unit.placementGroups) {
                        if (!queueMap.containsKey(unitId)) {
                            queueMap.put(unitId, new PriorityQueue<PrefetchTask>(5, new PrefetchTask.PrefetchTaskComparator()));
                        }
                        queueMap.get(unitId).add(new PrefetchTask(unit, priorWeight));
                    }
                }

                // Entries from every unit gather here and are ordered by CacheEntryComparator
                // before the single enqueueAll call.
                PriorityQueue<CacheEntry> batchQueue = new PriorityQueue<CacheEntry>(10, new CacheEntry.CacheEntryComparator());
                String[] debugUnits = getDebugUnits();

                // Units are visited in HashMap order, which is not fixed, so which unit claims a
                // shared key or provider first can vary between runs.
                for (String unit : queueMap.keySet()) {
                    int displayQuota = manager.getSlotCount(unit);
                    int overFill = sdk.getPrefetchDelay(unit);

                    boolean isDebug = containsUnit(unit, debugUnits);

                    AdChannel.RequestPolicy requestPolicy = adChannel.getSourceLimit(unit);
                    AdChannel.AssetCount assetCount = requestPolicy.getAssetCount(displayQuota + overFill);
                    int maxUploadCount = assetCount == null ? 0 : assetCount.getMaxCount();
                    int dotCount = assetCount == null ? 0 : assetCount.getRequestLimit();
                    // No quota here: a forced fill takes 1 slot, a debug unit with a max count of
                    // 0 takes 1, and otherwise the max count is used, so a count of 0 skips the
                    // unit.
                    int priority = (forceFill || (isDebug && (maxUploadCount == 0))) ? 1 : maxUploadCount;
                    double minPct = sdk.getConfig().getScoreThreshold();

                    // The loop works as in the single-unit pass, but entries go into batchQueue
                    // and not straight into the download queue.
                    PriorityQueue<PrefetchTask> taskQueue = queueMap.get(unit);
                    PrefetchTask task = taskQueue.poll();

                    while(priority > 0 && task != null) {
                        if (!Collections.disjoint(usedKeys, task.getKeys())) {
                            task = taskQueue.poll();
                            continue;
                        }
                        usedKeys.addAll(task.getKeys());

                        // One slot is used up per campaign, whether or not it needed downloads.
                        if (task.creative != null) {
                            AdModel creative = task.creative;

                            // Skips creatives that are already READY or whose key is queued or
                            // downloading.
                            if (creative.getState() != AdModel.AdState.READY && !(activeKeys.contains(creative.getKey()))) {
                                adTracker.getSession().track(sdk.getContext(), creative);

                                DownloadQueue.DownloadRequest group = new DownloadQueue.DownloadRequest(
                                        isDebug,
                                        dotCount,
                                        task.getPriority(),
                                        task.getType(),
                                        creative.getRank(),
                                        0);
                                boolean requested = false;
                                for (Map.Entry<AssetKey, Asset> assetEntry : creative.getAssets().entrySet()) {
                                    Asset asset  = assetEntry.getValue();
                                    if (asset.isDownloadable() && AdUtils.getAssetState(sdk.getContext(), asset) != AdUtils.ASSET_READY) {
                                        CacheEntry cacheEntry = buildEntry(creative, asset);
                                        if (cacheEntry != null) {
                                            cacheEntry.setGroup(group);
                                            batchQueue.add(cacheEntry);
                                            requested = true;
                                        }
                                    }
                                }
                                // With no downloadable asset missing, post processing decides
                                // whether the campaign stays active.
                                if (!requested) {
                                    if (!preparePostProcess(creative)) {
                                        creative.setActive(false);
                                        Logger.log("Post processing error");
                                    }
                                    if (creative.isActive()) {
                                        sdk.updateCampaign(creative, true);
                                    }
                                } else {
                                    Logger.log("Add profile [%s] to downloader enqueue for group [%s]", String.valueOf(creative.getId()), unit);
                                }
                            }
                            priority--;
                            task = taskQueue.poll();
                            continue;
                        }

                        // Consecutive providers share one slot until their combined fill probability reaches the threshold.
                        double pct = 0.0;
                        // Provider grouping as in the single-unit pass, with reserved shared by
                        // every unit in this pass.
                        do {
                            AdRepository.ProviderAd provider = task.unit;
                            // Scores 0.6 and then 0.5 give 0.6, then 0.6 + 0.5 × 0.4 = 0.8.
                            pct += scoreCandidate(gpWeight, provider, priorWeight) * (1 - pct);

                            // A provider already reserved for an earlier unit is counted toward
                            // pct but not requested again.
                            if(!reserved.get(provider.unitId)) {
                                reserved.put(provider.unitId, true);

                                if (!sdk.getAdRepository().hasProfile(provider)) {
                                    sdk.getAdRepository().storeProfile(provider, new AdRepository.ProfileListener() {
                                        @Override
                                        public void onProfile(AdModel creative) {
                                            Logger.log("Success to fetch ad unit provider id[%d], unit id[%d]", provider.providerId, provider.unitId);
                                        }

                                        @Override
                                        public void onProfileEmpty() {
                                            Logger.log("Fail to fetch ad unit");
                                        }
                                    });
                                }
                            }

                            task = taskQueue.poll();
                        } while (pct < minPct && task !=  null && task.creative == null);

                        // One slot for the whole provider group.
                        priority--;
                    }
                }
                // Queued in comparator order, and only when this path is reached; every other
                // outcome ends in the clear below.
                downloadQueue.enqueueAll(batchQueue);
                return;
            }
        }
        // Reached when over the limit, or when there are no asset specs and no forced fill.
        downloadQueue.clear();
    }

    /**
     * Builds a cache entry for an image or video asset. It returns null for any other type, or
     * when the url, the file name or a nonzero length is missing.
     */
    private CacheEntry buildEntry(final AdModel campaign, final Asset asset) {
        long contentLength = 0;
        String url = null;
        String localUri = null;
        String summary = null;

        // Only image and video assets carry the url, file name, length and summary read here.
        switch (asset.getType()) {
            case IMAGE:
                final ImageAsset imageAsset = (ImageAsset)asset;
                contentLength =  imageAsset.getContentLength();
                url = imageAsset.getUrl();
                localUri = imageAsset.getFileName();
                summary =  imageAsset.getSummary();
                break;
            case VIDEO:
                final VideoAsset videoAsset = (VideoAsset)asset;
                contentLength =  videoAsset.getContentLength();
                url = videoAsset.getUrl();
                localUri = videoAsset.getFileName();
                summary =  videoAsset.getSummary();
                break;
            default:
                break;
        }

        // A content length of 0 counts as unknown, and no entry is built.
        if (url != null && localUri != null && contentLength != 0) {
            CacheEntry cacheEntry = new CacheEntry();
            cacheEntry.setContentLength(contentLength);
            cacheEntry.setUrl(url);
            // The content type field holds the local path, which is the storage prefix plus the
            // file name; onFailed opens that path as a File.
            cacheEntry.setContentType(DeviceInfoProvider.getInstance(sdk.getContext()).getStoragePrefix() + localUri);
            // The title holds the campaign key, which onFailed compares with the in-flight
            // creative.
            cacheEntry.setTitle(campaign.getKey());
            cacheEntry.setSummary(summary);
            cacheEntry.setAccessTime(System.currentTimeMillis());
            // The listener captures the campaign, so completion and failure act on the campaign
            // this entry was built for.
            cacheEntry.setPayload(new DownloadQueue.DownloadListener2() {
                @Override
                public boolean onStart(CacheEntry entry) {
                    synchronized (Prefetcher.this) {
                        downloadingCreative = campaign;
                        downloadingTask = entry;
                    }
                    if (sdk.getDebugLog() != null) {
                        sdk.getDebugLog().log(String.format("Start to download [%s]", entry.getUrl()));
                    }
                    return true;
                }

                // A campaign is updated only once post processing succeeds and every asset is
                // ready. The in-flight fields are cleared in finally, whatever the outcome.
                @Override
                public void onCompleted(CacheEntry entry, long totalBytes) {
                    try {
                        Logger.log("download onCompleted [%s]", entry.getUrl());
                        if (sdk.getDebugLog() != null) {
                            sdk.getDebugLog().log(String.format("download onCompleted [%s]", entry.getUrl()));
                        }

                        // Post processing runs first, so when it fails the asset readiness check
                        // is not reached.
                        if ((preparePostProcess(campaign)) && AdUtils.isAllAssetsReady(sdk.getContext(), campaign.getAssets())) {
                            if (campaign.getState() != AdModel.AdState.READY) {
                                // Once every asset is ready and the campaign is not yet READY, it
                                // is updated with the second flag false and the result is reported
                                // with -1 as the error. If the campaign is already READY, nothing
                                // is reported.
                                sdk.updateCampaign(campaign, false);
                                sdk.onDownloadResult(entry, totalBytes, -1);
                            }
                        } else {
                            // Not all ready yet, or post processing failed: the result is still
                            // reported with -1, and finally still clears the fields.
                            sdk.onDownloadResult(entry, totalBytes, -1);
                            return;
                        }
                    } catch (Throwable t) {
                        ErrorLog.report(sdk.getEventDispatcher(), t);
                    } finally {
                        // Cleared whether or not this entry is still the one recorded as in
                        // flight.
                        synchronized (Prefetcher.this) {
                            downloadingTask = null;
                            downloadingCreative = null;
                        }
                    }
                }

                @Override
                public void onFailed(CacheEntry entry, int error, long totalBytes) {
                    synchronized (Prefetcher.this) {
                        // Another campaign may have started since, so the title is matched against
                        // the recorded key first.
                        if (downloadingCreative != null && entry.getTitle().equals(downloadingCreative.getKey())) {
                            downloadingCreative = null;
                            downloadingTask = null;
                        }
                    }

                    Logger.log("Failed to download asset[%s] for error[%s]", entry.getContentType(), DownloadQueue.describeError(error));

                    if (sdk.getDebugLog() != null) {
                        sdk.getDebugLog().log(String.format("Failed to download asset[%s] for error[%s]", entry.getContentType(), DownloadQueue.describeError(error)));
                    }

                    // When the campaign's video cover is missing, the local file at this entry's
                    // path is deleted so a partial download is not left behind.
                    if (CapFilter.isVideoCoverMissing(sdk.getContext(), campaign.getAssets())) {
                        File file = new File(entry.getContentType());
                        if (file.exists()) {
                            try {
                                file.delete();
                                Logger.log("delete " + entry.getUrl());
                            } catch (Throwable t) {
                                ErrorLog.report(sdk.getEventDispatcher(), t);
                            }
                        }
                    }
                    // Reported even when the in-flight fields belonged to another campaign.
                    sdk.onDownloadResult(entry, totalBytes, error);
                }

                public void onCancel(CacheEntry entry) {

                }
            });
            return cacheEntry;
        }
        else {
            return null;
        }
    }

    /**
     * Returns the result of cover generation. When that result is true, the campaign key and JSON
     * go to the profile database's logInvalidAsset; when false, callers deactivate the campaign or
     * skip its update.
     */
    private boolean preparePostProcess(final AdModel campaign) throws IOException {
        // The storage cache limit is passed to the cover generator.
        boolean coverGenerated = CapFilter.generateVideoCover(sdk.getContext(), campaign, sdk.getConfig().getStorage().getCacheLimit());
        if (coverGenerated) {
            sdk.getAdRepository().profileDatabase.logInvalidAsset(campaign.getKey(), campaign.getJson().toString());
        }
        return coverGenerated;
    }

	// Blends the unit's smoothed observed fill rate with its global fill rate.
	private double scoreCandidate(double gpWeight, AdRepository.ProviderAd unit, double priorWeight){
		// With gpWeight 0.25, fills 1, requests 9, priorWeight 1 and globalFillRate 0.6, this
		// gives 0.75 × 2 / 10 + 0.6 × 0.25 = 0.15 + 0.15 = 0.3.
		return (1-gpWeight) * ((unit.fills + priorWeight) / (unit.requests + priorWeight)) + unit.globalFillRate * gpWeight;
	}
}
