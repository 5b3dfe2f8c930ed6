/*
 * Serves ad campaigns to placement load requests. It answers at once when the request store picks
 * a READY campaign, and otherwise parks the request in a per-group queue until the campaign is
 * dispatched or the request's timeout task retries it. Campaigns reach a waiting queue through a
 * PROFILE_READY profile event or a campaign task rerunning dispatchReadyCallbacks, and a timed-out
 * request gets one last non-queuing load through reloadFailed. Public callers hear about a
 * campaign only after AssetPreloader has fetched its image assets through BitmapLoader, and an
 * asset failure marks the campaign NEED_CREATIVE. The groups map is the shared state and is locked
 * by synchronizing on the map itself. Timeouts and config-update deferral only work after
 * setScheduler and setConfigListener have been called.
 */
package com.elderix.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;

import com.elderix.sdk.frequency.CapFilter;
import com.elderix.sdk.config.AdChannel;
import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.config.PlacementSettings;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdSetting;
import com.elderix.sdk.model.CampaignMode;
import com.elderix.sdk.model.ContentType;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.card.CardType;
import com.elderix.sdk.model.config.ConfigKey;
import com.elderix.sdk.scheduler.ScheduledTask;
import com.elderix.sdk.ui.BitmapLoader;
import com.elderix.sdk.util.AdUtils;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.ADHelperListener;
import com.torrobex.sdk.RequestInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * When built with isEnabled false, every collaborator field stays null and every load entry point
 * answers error 8 without touching them.
 */
public class AdCacheManager implements EventDispatcher.EventListener, AdCore.BundleListener, AdCore.ProfileEventListener {
   /**
    * Source of config, profile, placements, ad setting, served ids and the clock used for serve
    * timestamps.
    */
   private AdManager2 context = null;
   private RequestStore requestStore = null;
   private AdCore host = null;
   private BitmapLoader bitmapLoader = null;
   /**
    * Queue for request timeout tasks and campaign re-dispatch tasks; while it is null, no timeout
    * or re-dispatch is ever scheduled.
    */
   private ScheduledTaskQueue scheduler = null;
   /**
    * Holds loads deferred while a config update runs; it is emptied on CONFIG_UPDATE_FINISH and on
    * SDK_SHUT_DOWN.
    */
   private ScheduledTaskQueue configListener = null;
   /**
    * Campaign ids whose assets were already checked in loadInternal; SESSION_END empties it, so
    * each campaign is checked again in the next session.
    */
   private Set<String> readyCampaignIds = new HashSet<>();
   /**
    * Waiting requests keyed by placement group, or by a CPH campaign's first group key; every read
    * and write synchronizes on this map.
    */
   private Map<String, PendingGroup> groups = null;
   private boolean enabled = true;
   /**
    * Written by loadCampaign's callback and read right after scheduleLoad returns.
    */
   private AdModel lastCampaign = null;

   public AdCacheManager(AdCore sdkHost, AdManager2 adManager, BitmapLoader bitmapLoader, boolean isEnabled) {
      this.enabled = isEnabled;
      if (this.enabled) {
         this.host = sdkHost;
         this.context = adManager;
         this.requestStore = new RequestStore(this.context.getDbHelper());
         this.bitmapLoader = bitmapLoader;
         this.groups = new HashMap<>();
         // refreshAdList reads host, context and requestStore, so it has to run after all three
         // are assigned.
         this.refreshAdList();
         this.host.addBundleListener(this);
         this.host.addProfileEventListener(this);
      }

   }

   /**
    * Only runs when the campaign is inside its active schedule and CapFilter accepts it for the
    * current profile. CPD and CPH campaigns go to every waiting request of every listed group.
    * Other modes go to the head request of a single group. Groups missing from the map are
    * skipped.
    */
   private void dispatchReadyCallbacks(AdModel campaign) {
      if (this.context != null && this.bitmapLoader != null && this.groups != null && campaign != null && campaign.getGroupKeys() != null) {
         long now = this.context.getClock().now();
         boolean inSchedule = CapFilter.isInActiveSchedule(campaign, now);
         boolean readyToShow = CapFilter.isReadyToShow(campaign, this.context.getProfile());
         if (inSchedule && readyToShow) {
            synchronized(this.groups) {
               CampaignMode mode = campaign.getMode();
               String[] ids = campaign.getGroupKeys();
               if (mode != CampaignMode.CPD && mode != CampaignMode.CPH) {
                  // Pick the non-empty group whose first request expires earliest
                  String selectedKey = null;
                  PendingGroup selected = null;

                  // Example: group A's head expires at 1000 and group B's at 500, so B is chosen.
                  // With equal expiries the strict greater-than keeps the group listed first.
                  for (String id : ids) {
                     PendingGroup group = this.groups.get(id);
                     String tmpKey;
                     PendingGroup tmpGroup;
                     if (group != null) {
                        if (group.callbacks.size() == 0) {
                           tmpKey = selectedKey;
                           tmpGroup = selected;
                        } else if (selected == null) {
                           tmpKey = id;
                           tmpGroup = group;
                        } else if (selected.callbacks.get(0).expiresAt > group.callbacks.get(0).expiresAt) {
                           tmpKey = id;
                           tmpGroup = group;
                        } else {
                           tmpKey = selectedKey;
                           tmpGroup = selected;
                        }
                     } else {
                        tmpKey = selectedKey;
                        tmpGroup = selected;
                     }

                     selected = tmpGroup;
                     selectedKey = tmpKey;
                  }

                  if (selected != null) {
                     // Example: a placeholder delay of 3000 schedules the campaign task 3000 ms
                     // after the current elapsedRealtime; with no config the delay is 0 and the
                     // task is due at once.
                     long placeholderShowTime = this.getDelay(selectedKey);
                     Placement placement = this.context.getPlacement(selectedKey);
                     AdModel finalCampaign = this.applyDismissTime(placement, campaign);

                     // Only the first waiting request gets the campaign, the others are cancelled
                     for(int i = 0; i < selected.callbacks.size(); ++i) {
                        PendingRequest request = selected.callbacks.get(i);
                        if (i == 0) {
                           // Priority -1 marks a regular load queued by loadInternal. For those,
                           // the campaign gets a served timestamp and a task that re-reads it
                           // after the delay and dispatches it again to whichever requests are
                           // then queued. Preload requests carry their count instead and skip
                           // this.
                           if (request.priority == -1) {
                              campaign.setServedAt(now);
                              if (this.scheduler != null) {
                                 this.scheduler.schedule(this.createCampaignTask(campaign, this.deadlineFrom(placeholderShowTime)));
                              }
                           }

                           // Queued callbacks are typed Object, so only LoadCallback instances are
                           // notified; any other object is dropped silently.
                           if (request.callback instanceof AdCacheManager.LoadCallback) {
                              ((AdCacheManager.LoadCallback)request.callback).onReady(request.requestKey, finalCampaign);
                           }
                        } else if (request.callback instanceof AdCacheManager.LoadCallback) {
                           ((AdCacheManager.LoadCallback)request.callback).onError(null, 7);
                        }
                     }

                     // The whole group is emptied, so no request in it can be served twice, but
                     // the group's map entry remains for later requests.
                     selected.callbacks.clear();
                  }
               } else {
                  for (String id : ids) {
                     PendingGroup group = this.groups.get(id);
                     if (group != null) {
                        Placement placement = this.context.getPlacement(id);
                        ContentType type;
                        if (placement != null) {
                           type = placement.getContentType();
                        } else {
                           type = null;
                        }

                        AdModel finalCampaign = this.applyDismissTime(placement, campaign);

                        for (AdCacheManager.PendingRequest request : group.callbacks) {
                           if (request.callback instanceof AdCacheManager.LoadCallback) {
                              ((AdCacheManager.LoadCallback)request.callback).onReady(request.requestKey, finalCampaign);
                           }

                           // For STREAM placements each delivery is recorded in the request store
                           // under the request key, an underscore and the mode's string form, e.g.
                           // "feed_0_" followed by the mode.
                           if (type != null && type == ContentType.STREAM) {
                              this.requestStore.recordServe(this.context.getClock().now(), campaign, request.requestKey + "_" + mode);
                           }
                        }

                        // Cleared after the loop finishes, because removing entries inside the
                        // for-each would break its iteration.
                        group.callbacks.clear();
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public void onSdkEvent(AdModel campaign, AdCore.ProfileEvent event) {
      // Every event other than PROFILE_READY is ignored here.
      switch(event) {
      case PROFILE_READY:
         this.dispatchReadyCallbacks(campaign);
         break;
      default:
         break;
      }
   }

   /**
    * Per-group placeholder delay in milliseconds, or 0 when no config is loaded.
    */
   private long getDelay(String key) {
      return this.context.getConfig() != null ? this.context.getConfig().getPlaceholderDelay(key) : 0L;
   }

   /**
    * Deadlines are on the elapsedRealtime clock, which does not move with wall-clock changes, and
    * the isDue checks compare against that clock.
    */
   private long deadlineFrom(long delay) {
      return SystemClock.elapsedRealtime() + delay;
   }

   /**
    * The timeout is 0, so scheduleLoad never defers and loadInternal never queues. The callback
    * has therefore always run before scheduleLoad returns, and lastCampaign holds this call's
    * result: the campaign, or null on error. AssetPreloader gets no callback and only starts the
    * image downloads. loadStatus ends as 1 on success or the error code.
    */
   public synchronized AdModel loadCampaign(String requestKey, String placement, int slot, AdManager2.Source source, final AdCacheManager.LoadStatus loadStatus) {
      this.scheduleLoad(requestKey, placement, slot, new AdCacheManager.LoadCallback() {
         @Override
         public void onReady(String key, AdModel campaign) {
            new AdCacheManager.AssetPreloader(key, campaign, null, null);
            AdCacheManager.this.lastCampaign = campaign;
            if (loadStatus != null) {
               loadStatus.status = 1;
            }

         }

         @Override
         public void onError(Object extra, int error) {
            AdCacheManager.this.lastCampaign = null;
            if (loadStatus != null) {
               loadStatus.status = error;
            }

         }
      }, source, 0L, null, false);
      return this.lastCampaign;
   }

   /**
    * A null or empty groupKey becomes placement and slot joined by an underscore, e.g. "home" and
    * 3 give "home_3". The listener fires only after all image assets have loaded.
    */
   public synchronized void loadWithReadyListener(String groupKey, String placement, int slot, final AdCacheManager.ReadyListener readyListener, AdManager2.Source source, long timeout) {
      if (groupKey == null || groupKey.equals("")) {
         groupKey = String.format("%s_%d", placement, slot);
      }

      this.scheduleLoad(groupKey, placement, slot, new AdCacheManager.LoadCallback() {
         @Override
         public void onReady(String key, AdModel campaign) {
            new AdCacheManager.AssetPreloader(key, campaign, new AssetCallback() {
               @Override
               public void onCampaignReady(String key, AdModel campaign, RequestInfo requestInfo) {
                  if (readyListener != null) {
                     readyListener.onReady(campaign);
                  }

               }

               @Override
               public void onCampaignFailed(AdModel campaign, int error) {
                  // An asset that fails to download demotes the stored campaign to NEED_CREATIVE,
                  // so it is not treated as READY again until its creative is refreshed.
                  AdCacheManager.this.markNeedCreative(campaign.getCampaignId());
                  if (readyListener != null) {
                     readyListener.onFailed(error);
                  }

               }
            }, null);
         }

         @Override
         public void onError(Object extra, int error) {
            if (readyListener != null) {
               readyListener.onFailed(error);
            }

         }
      }, source, timeout, null, false);
   }

   /**
    * Reports to the ADHelperListener only after every image asset has loaded. If an asset needs
    * downloading, the campaign is marked NEED_CREATIVE and onFailed gets the campaign as extra
    * with error 2, the code AssetPreloader uses for failures.
    */
   public synchronized void loadAd(String requestKey, String placement, int slot, final ADHelperListener adHelperListener, AdManager2.Source source, long timeout, RequestInfo requestInfo) {
      this.scheduleLoad(requestKey, placement, slot, new AdCacheManager.LoadCallback() {
         @Override
         public void onError(Object extra, int error) {
            if (adHelperListener != null) {
               adHelperListener.onFailed(extra, error);
            }

         }

         @Override
         public void onReady(String key, AdModel campaign) {
            new AdCacheManager.AssetPreloader(key, campaign, new AssetCallback() {
               @Override
               public void onCampaignReady(String key, AdModel campaign, RequestInfo requestInfo) {
                  if (adHelperListener != null) {
                     adHelperListener.onADLoaded(key, campaign, requestInfo);
                  }

               }

               @Override
               public void onCampaignFailed(AdModel campaign, int error) {
                  AdCacheManager.this.markNeedCreative(campaign.getCampaignId());
                  if (adHelperListener != null) {
                     adHelperListener.onFailed(campaign, error);
                  }

               }
            }, requestInfo);
         }
      }, source, timeout, requestInfo, false);
   }

   /**
    * The load is deferred only when a config update is running, the timeout is positive and a
    * config queue exists; otherwise it syncs the host and loads at once. The deferred task's
    * deadline is the full timeout.
    */
   private void scheduleLoad(final String requestKey, final String placement, final int slot, final AdCacheManager.LoadCallback callback, final AdManager2.Source source, final long timeout, final RequestInfo requestInfo, final boolean close) {
      if (!this.enabled) {
         callback.onError(null, 8);
      } else if (this.host.isConfigUpdating() && timeout > 0L && this.configListener != null) {
         // Defer the load until the config update has finished
         final long start = SystemClock.elapsedRealtime();
         final long deadline = this.deadlineFrom(timeout);
         this.configListener.schedule(new ScheduledTask() {
            @Override
            public void run() {
               // Example: with a 5000 ms timeout and a task that runs 2000 ms later, the load
               // continues with 3000 ms left. If the whole timeout is used up, it loads with 0 and
               // finalFlag true, so a miss reports 9 instead of 2.
               long elapsed = SystemClock.elapsedRealtime() - start;
               long restTimeout = timeout - elapsed;
               if (restTimeout <= 0L) {
                  AdCacheManager.this.loadInternal(requestKey, placement, slot, callback, source, 0L, requestInfo, close, true);
               } else {
                  AdCacheManager.this.loadInternal(requestKey, placement, slot, callback, source, restTimeout, requestInfo, close, false);
               }

            }

            @Override
            public long getDeadline() {
               return deadline;
            }

            @Override
            public String getKey() {
               return requestKey;
            }

            @Override
            public boolean isDue(long elapsedRealtime) {
               return elapsedRealtime - this.getDeadline() >= 0L;
            }
         });
         this.host.sync();
      } else {
         this.host.sync();
         this.loadInternal(requestKey, placement, slot, callback, source, timeout, requestInfo, close, false);
      }

   }

   /**
    * Preconditions are checked in order, each with its own error. Disabled gives 8, no config 12,
    * config not ready 11, profile not ready 4, no ad setting 5, and a missing placement or group
    * 6. Throttling gives 13 unless the device is whitelisted. After that it asks the request store
    * for a campaign and either serves, queues or fails the request.
    */
   private void loadInternal(String groupKey, String placement, int slot, AdCacheManager.LoadCallback callback, AdManager2.Source source, long timeout, RequestInfo requestInfo, boolean close, boolean finalFlag) {
      if (!this.enabled) {
         callback.onError(null, 8);
      } else if (this.context.getConfig() == null) {
         callback.onError(null, 12);
      } else if (!this.context.getConfig().isReady()) {
         callback.onError(null, 11);
      } else if (!this.context.isProfileReady()) {
         callback.onError(null, 4);
      } else if (this.context.getAdSetting() == null) {
         callback.onError(null, 5);
      } else {
         Placement placementMeta = this.context.getPlacement(placement);
         if (placementMeta != null && placementMeta.getGroup() != null) {
            if (!DeviceInfoProvider.isWhitelisted(this.getContext(), this.context.getConfig().getWhitelist()) && this.requestStore.isThrottled(placementMeta.getGroup())) {
               callback.onError(null, 13);
            } else {
               String key = placementMeta.getGroup();
               AdChannel channel = this.context.getConfig().getChannel();
               int flyingADsMax = this.host.getMaxFlyingAds();
               List<String> oldIds = this.context.getServedIds();
               AdModel decidedCampaign = null;

               // Repeats only when a newly seen campaign fails its asset check; that campaign is
               // marked NEED_CREATIVE and the store is asked again.
               while(true) {
                  decidedCampaign = this.requestStore.decide(this.context.getClock().now(), groupKey, placement, slot, this.context.getProfile(), flyingADsMax, true, channel, source, oldIds, this.context.getTargetLabels());
                  if (decidedCampaign == null || decidedCampaign.getState() != AdModel.AdState.READY) {
                     // Queues only when the placement allows waiting and time remains. close is
                     // true only for reloadFailed's retries, and it suppresses the
                     // FLYING_AD_REQUEST broadcast.
                     if (!placementMeta.isNoWait() && timeout > 0L) {
                        if (!close) {
                           Bundle bundle = new Bundle();
                           bundle.putInt("type", EventDispatcher.EventType.FLYING_AD_REQUEST.ordinal());
                           bundle.putString("group", key);
                           this.host.broadcast(bundle);
                        }

                        // Queue the request until a campaign becomes ready or the timeout fires
                        synchronized(this.groups) {
                           // A CPH campaign that is not ready yet is queued under its first group
                           // key, because dispatchReadyCallbacks finds groups by the campaign's
                           // group keys.
                           if (decidedCampaign != null && decidedCampaign.getMode() == CampaignMode.CPH) {
                              String groupId = decidedCampaign.getGroupKeys()[0];
                              key = groupId;
                           }

                           if (!this.groups.containsKey(key)) {
                              this.groups.put(key, new PendingGroup(key));
                           }

                           PendingGroup group = this.groups.get(key);
                           AdCacheManager.PendingRequest pendingRequest = new AdCacheManager.PendingRequest();
                           pendingRequest.requestKey = groupKey;
                           pendingRequest.callback = callback;
                           pendingRequest.requestInfo = requestInfo;
                           pendingRequest.source = source;
                           pendingRequest.placement = placement;
                           pendingRequest.slot = slot;
                           // -1 marks a regular load; dispatchReadyCallbacks uses it to decide
                           // whether to reschedule the campaign, and enqueue gives it an expiry of
                           // now.
                           pendingRequest.priority = -1;
                           group.enqueue(pendingRequest);
                           if (this.scheduler != null) {
                              // Scheduled even when enqueue dropped the request as a duplicate
                              // key; when due, the task retries through reloadFailed.
                              this.scheduler.schedule(this.createKeyTask(key, pendingRequest.requestKey, this.deadlineFrom(timeout)));
                           }

                           return;
                        }
                     }

                     if (this.host.shouldPrefetch(placementMeta) && !close) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", EventDispatcher.EventType.FLYING_AD_REQUEST.ordinal());
                        bundle.putString("group", key);
                        this.host.broadcast(bundle);
                     }

                     // finalFlag is true when the remaining timeout was used up before this load
                     // ran, or when reloadFailed retries; a miss then reports 9, otherwise 2.
                     if (finalFlag) {
                        callback.onError(null, 9);
                     } else {
                        callback.onError(null, 2);
                     }

                     return;
                  }

                  // Validate the assets once per session; invalid campaigns are skipped
                  if (!this.readyCampaignIds.contains(decidedCampaign.getCampaignId())) {
                     this.readyCampaignIds.add(decidedCampaign.getCampaignId());
                     if (!AdUtils.areAssetsValid(this.host.getContext(), decidedCampaign.getAssets())) {
                        this.logInvalidAsset(decidedCampaign.getCampaignId(), null);
                        continue;
                     }
                  }

                  // Non-CPD/CPH campaigns get a task that re-dispatches them after the group's
                  // expiry, so requests queued later for this campaign can still be served.
                  this.scheduleTimeout(placement, decidedCampaign);
                  decidedCampaign.setServedAt(this.context.getClock().now());
                  // The caller gets a copy carrying the placement's dismiss time, not the stored
                  // campaign object.
                  callback.onReady(groupKey, this.buildCampaign(placement, decidedCampaign));
                  return;
               }
            }
         } else {
            callback.onError(null, 6);
         }
      }
   }

   /**
    * Reports error 7 to the first queued request with a matching key and removes it. If the group
    * did not exist, an empty one is created and nothing is cancelled.
    */
   public synchronized void cancelLoad(String placement, int slot, String key) {
      if (this.enabled) {
         Placement placementMeta = this.context.getPlacement(placement);
         if (placementMeta != null && placementMeta.getGroup() != null) {
            String groupKey = placementMeta.getGroup();
            synchronized(this.groups) {
               if (!this.groups.containsKey(groupKey)) {
                  this.groups.put(groupKey, new PendingGroup(groupKey));
               }

               PendingGroup group = this.groups.get(groupKey);
               group.cancel(key);
            }
         }

      }
   }

   /**
    * Looks the campaign up again by id so the repository's own instance is invalidated and
    * demoted, not a copy built by applyDismissTime.
    */
   private void markNeedCreative(String campId) {
      if (this.context != null) {
         AdModel campaign = this.host.getAdRepository().getCampaign(campId);
         if (campaign != null) {
            this.host.invalidate(campaign);
            this.host.getAdRepository().setCampaignState(campaign, AdModel.AdState.NEED_CREATIVE);
         }

      }
   }

   private void resumeRequests() {
      this.requestStore.onSessionStart();
   }

   /**
    * Clearing readyCampaignIds means the next session checks every campaign's assets again.
    */
   private void pauseRequests() {
      this.requestStore.onSessionEnd();
      this.readyCampaignIds.clear();
      BitmapLoader.clearLoadingIds();
   }

   /**
    * Skipped when the ad setting, config or serving settings are missing, so the request store
    * keeps its previous list.
    */
   private void refreshAdList() {
      List<AdModel> allServingAD = this.host.getAdRepository().getCampaigns();
      AdSetting adSetting = this.context.getAdSetting();
      AdConfig adConfig = this.context.getConfig();
      if (adSetting != null && adConfig != null && adConfig.getServingSettings() != null) {
         this.requestStore.refresh(allServingAD, adSetting, adConfig.getServingSettings(), this.context.getServedIds());
      }

   }

   @Override
   public void onEvent(Bundle bundle) {
      if (this.enabled) {
         // The bundle's "type" has to be a valid EventType ordinal; values() throws for an index
         // out of range.
         EventDispatcher.EventType eventType = EventDispatcher.EventType.values()[bundle.getInt("type")];
         switch(eventType) {
         case SESSION_START:
            this.resumeRequests();
            break;
         case SESSION_END:
            this.pauseRequests();
            break;
         case DATA_PH_CFG_CHANGED:
         case DATA_SERVING_CFG_CHANGED:
         case DATA_ADLIST_CHANGED:
            this.refreshAdList();
            break;
         case SDK_SHUT_DOWN:
            // Disabling first makes any later load answer 8. Deferred loads are then dropped and
            // every queued request receives error 7.
            this.enabled = false;
            this.onConfigUpdateFinish();
            this.failAll(7);
            break;
         case CONFIG_UPDATE_FINISH:
            this.onConfigUpdateFinish();
            break;
         default:
            break;
         }
      }

   }

   /**
    * Returned by getEventTypes; onEvent handles each of these seven types.
    */
   private final EventDispatcher.EventType[] listenedEvents = new EventDispatcher.EventType[]{EventDispatcher.EventType.SESSION_START, EventDispatcher.EventType.SESSION_END, EventDispatcher.EventType.DATA_PH_CFG_CHANGED, EventDispatcher.EventType.DATA_ADLIST_CHANGED, EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED, EventDispatcher.EventType.SDK_SHUT_DOWN, EventDispatcher.EventType.CONFIG_UPDATE_FINISH};

   @Override
   public List<EventDispatcher.EventType> getEventTypes() {
      return Arrays.asList(this.listenedEvents);
   }

   private Context getContext() {
      return this.host != null ? this.host.getContext() : null;
   }

   /**
    * Expiry comes from the host config for the placement's group. The 15000 ms default applies
    * only when placement, host or config is missing, and a configured 0 disables the task. CPD and
    * CPH campaigns never get one.
    */
   private void scheduleTimeout(String placement, AdModel campaign) {
      Placement placementMeta = AdManager2.getInstance(this.getContext()).getPlacement(placement);
      if (this.scheduler != null && this.context != null) {
         CampaignMode mode = campaign.getMode();
         if (mode == CampaignMode.CPD || mode == CampaignMode.CPH) {
            return;
         }

         long timeout = 15000L;
         if (placementMeta != null && this.host != null && this.host.getConfig() != null) {
            timeout = this.host.getConfig().getExpiry(placementMeta.getGroup());
         }

         if (timeout != 0L) {
            this.scheduler.schedule(this.createCampaignTask(campaign, this.deadlineFrom(timeout)));
         }
      }

   }

   private AdModel buildCampaign(String placement, AdModel campaign) {
      Placement pm = AdManager2.getInstance(this.getContext()).getPlacement(placement);
      return this.applyDismissTime(pm, campaign);
   }

   /**
    * Copies the campaign's JSON and sets the dismiss time in its effect_setting object. This
    * happens only for the first spec type that matches, "VIDEO" for video cards or "IMAGE" for
    * others. Example: types ["IMAGE"], a non-video card and dismissTime 5000 give a copy whose
    * effect_setting holds 5000. With no effect_setting object the put throws, the exception is
    * swallowed, and the campaign is still rebuilt from the unchanged copy.
    */
   private AdModel applyDismissTime(Placement placement, AdModel campaign) {
      if (placement != null) {
         AdConfig adConfig = AdManager2.getInstance(this.getContext()).getConfig();
         if (adConfig != null) {
            PlacementSettings.AdSpec spec = adConfig.getAdSpec(placement.getGroup());
            if (spec != null) {
               long dismissTime = spec.getDismissTime();
               String[] effectTypes = spec.getTypes();
               JSONObject mixed = null;
               boolean isVideo = CardType.isVideo(campaign.getCardType());

               for (String type : effectTypes) {
                  if (type.equals("VIDEO") && isVideo || type.equals("IMAGE") && !isVideo) {
                     try {
                        mixed = new JSONObject(campaign.getJson().toString());
                        JSONObject effectSetting = mixed.optJSONObject("effect_setting");
                        // The key is the lower-cased name of ConfigKey.DISMISS_TIME; Locale.ROOT
                        // keeps the lower-casing the same on every device locale.
                        effectSetting.put(ConfigKey.DISMISS_TIME.toString().toLowerCase(java.util.Locale.ROOT), dismissTime);
                     } catch (Exception e) {
                     }
                     break;
                  }
               }

               if (mixed != null) {
                  campaign = AdModel.fromJson(mixed);
               }
            }
         }
      }

      return campaign;
   }

   /**
    * Always marks the campaign NEED_CREATIVE; the debug line is written only in debug builds that
    * have a debug log.
    */
   private void logInvalidAsset(String campaignId, String extraInfo) {
      if (SdkConfig.DEBUG && this.host.getDebugLog() != null) {
         this.host.getDebugLog().log(String.format("Campaign(%s) Asset not valid mark NEED_CREATIVE %s", campaignId, extraInfo != null ? "name(" + extraInfo + ")" : ""));
      }

      this.markNeedCreative(campaignId);
   }

   /**
    * Removes the key from the request store only; any request queued in groups stays where it is.
    */
   public void discardPending(String key) {
      if (this.requestStore != null) {
         this.requestStore.remove(key);
      }

   }

   /**
    * Ignored when disabled, so a disabled instance never schedules tasks.
    */
   public void setScheduler(ScheduledTaskQueue scheduler) {
      if (this.enabled) {
         this.scheduler = scheduler;
      }

   }

   public void setConfigListener(ScheduledTaskQueue scheduler) {
      if (this.enabled) {
         this.configListener = scheduler;
      }

   }

   /**
    * Keyed by request key; when due, it retries and then drops every queued request in the group
    * with that key.
    */
   private ScheduledTask createKeyTask(final String groupKey, final String requestKey, final long deadline) {
      return new ScheduledTask() {
         @Override
         public void run() {
            AdCacheManager.this.reloadFailed(groupKey, this.getKey());
         }

         @Override
         public long getDeadline() {
            return deadline;
         }

         @Override
         public String getKey() {
            return requestKey;
         }

         @Override
         public boolean isDue(long elapsedRealtime) {
            return elapsedRealtime - this.getDeadline() >= 0L;
         }
      };
   }

   /**
    * At run time it re-reads the campaign by id, so repository changes since scheduling apply. A
    * campaign no longer in the repository is dropped, and invalid assets mark it NEED_CREATIVE
    * instead of dispatching it.
    */
   private ScheduledTask createCampaignTask(final AdModel campaign, final long deadline) {
      return new ScheduledTask() {
         @Override
         public void run() {
            AdModel newCampaign = AdCacheManager.this.host.getAdRepository().getCampaign(campaign.getCampaignId());
            if (newCampaign != null) {
               if (!AdUtils.areAssetsValid(AdCacheManager.this.getContext(), newCampaign.getAssets())) {
                  AdCacheManager.this.logInvalidAsset(newCampaign.getCampaignId(), null);
                  return;
               }

               AdCacheManager.this.dispatchReadyCallbacks(newCampaign);
            }

         }

         @Override
         public long getDeadline() {
            return deadline;
         }

         @Override
         public String getKey() {
            return campaign.getCampaignId();
         }

         @Override
         public boolean isDue(long elapsedRealtime) {
            return elapsedRealtime - this.getDeadline() >= 0L;
         }
      };
   }

   // A queued request timed out: try one last load and report a timeout instead of "no ad"
   private void reloadFailed(String group, String key) {
      if (this.groups != null) {
         synchronized(this.groups) {
            PendingGroup pendingGroup = this.groups.get(group);
            if (pendingGroup != null) {
               List<PendingRequest> pendingRequests = new ArrayList<>();

               for (PendingRequest requestItem : pendingGroup.callbacks) {
                  if (requestItem.requestKey.equals(key)) {
                     pendingRequests.add(requestItem);
                  }
               }

               for (final PendingRequest requestItem : pendingRequests) {
                  if (requestItem.callback instanceof AdCacheManager.LoadCallback) {
                     final AdCacheManager.LoadCallback callback = (AdCacheManager.LoadCallback)requestItem.callback;
                     this.loadInternal(key, requestItem.placement, requestItem.slot, new AdCacheManager.LoadCallback() {
                        @Override
                        public void onError(Object extra, int error) {
                           if (callback != null) {
                              if (error == 2) {
                                 callback.onError(extra, 9);
                              } else {
                                 callback.onError(extra, error);
                              }
                           }

                        }

                        @Override
                        public void onReady(String key, AdModel campaign) {
                           new AdCacheManager.AssetPreloader(key, campaign, new AssetCallback() {
                              @Override
                              public void onCampaignReady(String key, AdModel campaign, RequestInfo reqInfo) {
                                 if (callback != null) {
                                    callback.onReady(key, campaign);
                                 }

                              }

                              @Override
                              public void onCampaignFailed(AdModel campaign, int error) {
                                 AdCacheManager.this.markNeedCreative(campaign.getCampaignId());
                                 if (callback != null) {
                                    callback.onError(campaign, error);
                                 }

                              }
                           }, requestItem.requestInfo);
                        }
                     }, requestItem.source, 0L, requestItem.requestInfo, true, true);
                  }

                  // The request is removed whether the retry succeeded or failed, so a timeout
                  // task never fires twice for it.
                  pendingGroup.remove(requestItem);
               }
            }
         }
      }

   }

   private void onConfigUpdateFinish() {
      if (this.configListener != null) {
         this.configListener.clear();
      }

   }

   /**
    * Every request gets the error before its removal, then the map is emptied, so later loads
    * start with fresh groups.
    */
   private void failAll(int error) {
      if (this.groups != null) {
         synchronized(this.groups) {
            for (String key : this.groups.keySet()) {
               PendingGroup group = this.groups.get(key);
               if (group != null) {
                  List<PendingRequest> pendingRequests = new ArrayList<>();

                  for (PendingRequest requestItem : group.callbacks) {
                     pendingRequests.add(requestItem);
                  }

                  for (PendingRequest requestItem : pendingRequests) {
                     if (requestItem.callback instanceof AdCacheManager.LoadCallback) {
                        ((AdCacheManager.LoadCallback)requestItem.callback).onError(null, error);
                     }

                     group.remove(requestItem);
                  }
               }
            }

            this.groups.clear();
         }
      }

   }

   /**
    * Returns the live map, not a copy; callers must synchronize on it as this class does.
    */
   @Override
   public synchronized Map<String, PendingGroup> getGroups() {
      return this.groups;
   }

   /**
    * counts must have an entry for every index of placements. Null or empty placements are
    * skipped, but PRELOAD_PROCESS is broadcast with both full arrays in any case. Each preload
    * waits up to 60000 ms.
    */
   public synchronized void preload(String[] placements, int[] counts) {
      for(int i = 0; i < placements.length; ++i) {
         String placement = placements[i];
         if (placement != null && !placement.equals("")) {
            this.preloadKey(placement, counts[i], new AdCacheManager.LoadCallback() {
               @Override
               public void onReady(String key, AdModel campaign) {
                  Logger.log("Preload success - key [%s], ad id [%d], campaign id [%s], unit id [%d]", key, campaign.getAdId(), campaign.getCampaignId(), campaign.getUnitId());
               }

               @Override
               public void onError(Object extra, int error) {
                  Logger.log("Preload failed - error [%d]", error);
               }
            }, 60000L);
         }
      }

      Bundle bundle = new Bundle();
      bundle.putInt("type", EventDispatcher.EventType.PRELOAD_PROCESS.ordinal());
      bundle.putStringArray("placement", placements);
      bundle.putIntArray("preload_count", counts);
      this.host.broadcast(bundle);
   }

   /**
    * Runs the same precondition checks as loadInternal but never serves at once. It always queues
    * a "preload_" + placement request whose priority is the preload count. The whitelist test is
    * loadInternal's throttle test negated.
    */
   private void preloadKey(String placement, int preloadCount, AdCacheManager.LoadCallback callback, long timeout) {
      if (!this.enabled) {
         callback.onError(null, 8);
      } else if (this.context.getConfig() == null) {
         callback.onError(null, 12);
      } else if (!this.context.getConfig().isReady()) {
         callback.onError(null, 11);
      } else if (!this.context.isProfileReady()) {
         callback.onError(null, 4);
      } else if (this.context.getAdSetting() == null) {
         callback.onError(null, 5);
      } else {
         Placement placementObj = this.context.getPlacement(placement);
         if (placementObj != null && placementObj.getGroup() != null) {
            if (DeviceInfoProvider.isWhitelisted(this.getContext(), this.context.getConfig().getWhitelist()) || !this.requestStore.isThrottled(placementObj.getGroup())) {
               synchronized(this.groups) {
                  String key = placementObj.getGroup();
                  if (!this.groups.containsKey(key)) {
                     this.groups.put(key, new PendingGroup(key));
                  }

                  PendingGroup group = this.groups.get(key);
                  PendingRequest pendingRequest = new PendingRequest();
                  pendingRequest.requestKey = "preload_" + placement;
                  pendingRequest.callback = callback;
                  pendingRequest.placement = placement;
                  pendingRequest.priority = preloadCount;
                  group.enqueue(pendingRequest);
                  if (this.scheduler != null) {
                     this.scheduler.schedule(this.createKeyTask(key, pendingRequest.requestKey, this.deadlineFrom(timeout)));
                  }
               }
            } else {
               callback.onError(null, 13);
            }
         } else {
            callback.onError(null, 6);
         }
      }

   }

   // Downloads all image assets of a campaign before reporting it as ready
   class AssetPreloader {
      public String key;
      public AdModel campaign;
      public AssetCallback callback;
      public RequestInfo requestInfo;
      private ArrayList<BitmapLoader.LoadCallback> loadCallbacks;
      public int pendingCount;

      AssetPreloader(final String key, final AdModel campaign, AssetCallback callback, RequestInfo requestInfo) {
         this.key = key;
         this.campaign = campaign;
         this.callback = callback;
         this.requestInfo = requestInfo;
         this.loadCallbacks = new ArrayList<>();

         // Only IMAGE assets are fetched; other asset types don't count toward pendingCount.
         for (Map.Entry<AssetKey, Asset> entry : campaign.getAssets().entrySet()) {
            Asset asset = entry.getValue();
            if (asset.getType() == Asset.AssetSpec.IMAGE) {
               String imageName = ((ImageAsset)asset).getFileName();
               // Example: campaign id 42 and file "a.png" give cache key "42_a.png"; the local
               // path is the asset directory plus the file name, or null when there is no context.
               final String cacheKey = campaign.getId() + "_" + imageName;
               final String localPath = AdCacheManager.this.getContext() != null ? DeviceInfoProvider.getInstance(AdCacheManager.this.getContext()).getAssetDir() + imageName : null;
               this.loadCallbacks.add(new BitmapLoader.LoadCallback() {
                  @Override
                  public void showPlaceholder() {
                  }

                  @Override
                  public void onLoaded(Bitmap bitmap) {
                     AssetPreloader.this.onAssetDone();
                  }

                  @Override
                  public String getKey() {
                     return cacheKey;
                  }

                  @Override
                  public String getPath() {
                     return localPath;
                  }

                  @Override
                  public void onDownloadNeeded(int httpErrorCode, String url) {
                     if (SdkConfig.DEBUG && AdCacheManager.this.host.getDebugLog() != null) {
                        AdCacheManager.this.host.getDebugLog().log(String.format("Campaign(%s) Asset not valid mark NEED_CREATIVE %s", AssetPreloader.this.campaign.getId(), url != null ? "name(" + url + ")" : ""));
                     }

                     // One asset needing a download cancels every image request of this campaign,
                     // then reports the failure with error 2.
                     for (BitmapLoader.LoadCallback loadCallback : AssetPreloader.this.loadCallbacks) {
                        AdCacheManager.this.bitmapLoader.cancelRequest(loadCallback);
                     }

                     AssetPreloader.this.notifyFailed(campaign);
                  }
               });
            }
         }

         // The count is set before any request starts, so onLoaded calls that arrive during
         // requestBitmap still bring it down correctly. With no image assets, readiness is
         // reported straight from the constructor.
         this.pendingCount = this.loadCallbacks.size();
         if (this.pendingCount == 0) {
            if (this.callback != null) {
               this.callback.onCampaignReady(this.key, this.campaign, this.requestInfo);
            }
         } else {
            for (BitmapLoader.LoadCallback loadCallback : this.loadCallbacks) {
               AdCacheManager.this.bitmapLoader.requestBitmap(loadCallback);
            }
         }

      }

      public void notifyFailed(AdModel campaign) {
         if (this.callback != null) {
            this.callback.onCampaignFailed(campaign, 2);
         }

      }

      /**
       * Reports ready only when the last image arrives, e.g. with three images on the third call.
       */
      public void onAssetDone() {
         --this.pendingCount;
         if (this.pendingCount == 0 && this.callback != null) {
            this.callback.onCampaignReady(this.key, this.campaign, this.requestInfo);
         }

      }
   }

   /**
    * expiresAt is filled in by enqueue. priority is -1 for regular loads and the preload count for
    * preloads.
    */
   class PendingRequest {
      public String requestKey;
      public Object callback;
      public long expiresAt;
      public RequestInfo requestInfo;
      public AdManager2.Source source;
      public String placement;
      public int slot;
      public int priority;
   }

   /**
    * callbacks stays sorted by ascending expiresAt, so index 0 is the request
    * dispatchReadyCallbacks serves first.
    */
   class PendingGroup {
      public String key = null;
      public List<PendingRequest> callbacks = null;

      PendingGroup(String key) {
         this.key = key;
         this.callbacks = new ArrayList<>();
      }

      /**
       * A request whose key is already queued is dropped. Expiry uses wall-clock time, so a
       * regular request (priority -1) or a preload count of 0 sorts ahead of positive-count
       * preloads. Example: a preload queued at 1000 expires at 86401000, and a later regular one
       * at 2000 goes first. The sort is stable, so equal expiries keep insertion order.
       */
      public void enqueue(AdCacheManager.PendingRequest pendingRequest) {
         for (AdCacheManager.PendingRequest existing : this.callbacks) {
            if (existing.requestKey.equals(pendingRequest.requestKey)) {
               return;
            }
         }

         long now = System.currentTimeMillis();
         // Preload requests wait up to one day
         pendingRequest.expiresAt = now + (long)(pendingRequest.priority > 0 ? 86400000 : 0);
         this.callbacks.add(pendingRequest);
         Collections.sort(this.callbacks, new Comparator<PendingRequest>() {
            @Override
            public int compare(PendingRequest a, PendingRequest b) {
               return this.compareExpiry(a, b);
            }

            public int compareExpiry(PendingRequest a, PendingRequest b) {
               return a.expiresAt < b.expiresAt ? -1 : (a.expiresAt == b.expiresAt ? 0 : 1);
            }
         });
      }

      /**
       * Only the first match is removed; the break right after removal keeps the for-each from
       * continuing over the changed list.
       */
      public void cancel(String key) {
         for (AdCacheManager.PendingRequest requestItem : this.callbacks) {
            if (!requestItem.requestKey.equals(key)) {
               continue;
            }

            if (requestItem.callback instanceof AdCacheManager.LoadCallback) {
               ((AdCacheManager.LoadCallback)requestItem.callback).onError(null, 7);
            }

            this.callbacks.remove(requestItem);
            break;
         }
      }

      /**
       * Matches by request key rather than by object, so any request with an equal key is removed.
       */
      public void remove(AdCacheManager.PendingRequest pendingRequest) {
         for (AdCacheManager.PendingRequest existing : this.callbacks) {
            if (existing.requestKey.equals(pendingRequest.requestKey)) {
               this.callbacks.remove(existing);
               break;
            }
         }

      }
   }

   private interface AssetCallback {
      void onCampaignReady(String key, AdModel campaign, RequestInfo requestInfo);

      void onCampaignFailed(AdModel campaign, int error);
   }

   /**
    * Internal result path; queued requests hold instances of it and are notified only through it.
    */
   private interface LoadCallback {
      void onReady(String key, AdModel campaign);

      void onError(Object extra, int error);
   }

   public interface ReadyListener {
      void onReady(AdModel campaign);

      void onFailed(int error);
   }

   /**
    * status holds 2 until a loadCampaign callback overwrites it with 1 or an error code.
    */
   public static class LoadStatus {
      public int status = 2;

      public LoadStatus() {
      }
   }
}
