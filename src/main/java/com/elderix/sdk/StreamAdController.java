/*
 * Decides where ads go in a scrolling list and turns ad profiles into list views. The list's
 * scroll callbacks store the first and last visible positions in a position manager. getAdView
 * calls go through loadAd, which either builds a view from an ADHolder already kept for that
 * position or requests a profile from I2WAPI. The first request per placement blocks; later ones
 * run asynchronously with this object as the callback. deliverAd asks the position manager for a
 * target index, lets the registered listener confirm the final index, and stores an ADHolder
 * there; the locked flag keeps at most one request in flight.
 */
package com.elderix.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.tracking.AdEventType;
import com.elderix.sdk.util.CollectionUtils;
import com.elderix.sdk.util.EventUtils;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.model.card.CardType;
import com.elderix.sdk.ui.view.card.AdBaseView;
import com.elderix.sdk.ui.view.card.AdViewFactory;
import com.torrobex.sdk.ADHelperListener;
import com.torrobex.sdk.Ad;
import com.torrobex.sdk.ContentView;
import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.InstreamADView;
import com.torrobex.sdk.RequestInfo;
import com.torrobex.sdk.StreamHelper;
import com.torrobex.sdk.StreamHelper.ADHolder;
import com.torrobex.sdk.StreamHelper.ADListener;
import com.torrobex.sdk.StreamHelper.IStreamPlacementConverter;
import com.torrobex.sdk.StreamHelper.IStreamPositionManager;
import com.torrobex.sdk.StreamHelper.StreamAdListener;
import com.torrobex.sdk.StreamHelper.StreamHelperListener;
import com.torrobex.sdk.StreamHelper.TransientProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives list scroll events and ad load results. onADLoaded posts its delivery to the
 * main-looper handler, while onFailed updates the guard and lock fields directly on whichever
 * thread calls it.
 */
public class StreamAdController implements OnScrollListener, ADHelperListener {


    /**
     * Set to null by release and left null when initialize returns early; many methods check it
     * and then do nothing.
     */
    private Context                         context = null;
    /**
     * Created only when initialize gets past its placement checks; while it is null, onADLoaded
     * just unlocks and drops the result.
     */
    private Handler                         handler = null;
    /**
     * Last value from onScrollStateChanged. refreshVisibleAds and the first-ad autostart in
     * fetchCachedAd act only when it is SCROLL_STATE_IDLE.
     */
    private int                             scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Built by the placement converter in resetState; onADLoaded compares incoming keys against it
     * to ignore results meant for other helpers.
     */
    private String                          helperKey = null;

    /**
     * Timeout of the most recent deferred request; onFailed adds it to the current time to set
     * errorGuardUntil.
     */
    private long                            errorGuardDelay = 0;
    /**
     * Wall-clock millis until which deferred (non-blocking) requests are skipped after a failure;
     * blocking requests ignore it.
     */
    private long                            errorGuardUntil = 0;
    private ADListener                      adListener = null;
    private StreamHelperListener            streamListener = null;
    /**
     * One ADHolder per final list position, filled by deliverAd and cleared by resetState and
     * clearHolders.
     */
    private SparseArray<ADHolder>           adHolders = new SparseArray<ADHolder>();

    /**
     * True while a request is outstanding, so loadAd returns null for other positions until the
     * request completes, fails or is dropped.
     */
    private boolean                         locked;
    private boolean                         debugEnabled = false;
    /**
     * Ensures the place-1 ad autostarts from fetchCachedAd at most once per reset; later starts
     * come only from refreshVisibleAds.
     */
    private boolean                         firstAdShown = false;
    private boolean                         paused = false;
    /**
     * Snapshot of I2WAPI.isAdServing taken in resetState; when false, cannotServe and
     * getItemViewType refuse to serve.
     */
    private boolean                         adServing = false;
    private String[]                        allPlacements = null;

    private IStreamPlacementConverter       placementConverter = null;
    private IStreamPositionManager          positionManager = null;
    private StreamHelper                    streamHelper = null;
    private boolean                         autoRepeat = true;
    private Map<String,Set<String>>         methodWhitelist = null;

    /**
     * List position of the view most recently started; startView skips a view at the same
     * position, and -1 lets the next one start.
     */
    private int                             lastPlayedPosition = -1;

    /**
     * If both pid and adPlacement are null, initialize returns early and the controller never
     * serves.
     */
    public StreamAdController(StreamHelper streamHelper, Context context, String pid, String adPlacement) {
        initialize(streamHelper, context, pid,adPlacement);
    }

    /**
     * A non-null pid takes precedence over adPlacement when choosing the converter.
     */
    private void initialize(StreamHelper streamHelper, Context context, String pid, String adPlacement) {
        if (pid != null) {
            placementConverter = new StreamPlacementConverter(context, pid);
        } else if (adPlacement != null) {
            placementConverter = new PlacementConverter(context, adPlacement);
        } else {
            // Returning here leaves context, handler and positionManager null, so cannotServe
            // stays true for this instance.
            return;
        }

        this.debugEnabled = SdkConfig.DEBUG ;
        this.context = context;
        // Bound to the main looper so asynchronous deliveries run on the UI thread.
        this.handler = new Handler(this.context.getMainLooper());
        this.positionManager = new StreamPositionManager();
        this.methodWhitelist = AdManager2.getInstance(context).getMethodWhitelist();

        // Needs placementConverter and positionManager set first, because it copies the
        // converter's serving range into the manager.
        this.resetState();

        this.streamHelper = streamHelper;
    }

    /**
     * Returns per-list state to its starting point. The serving range defaults to 2..1000000 when
     * no converter exists, and is otherwise taken from the converter.
     */
    private void resetState() {
        this.firstAdShown = false;
        this.lastPlayedPosition = -1;
        if (this.adHolders != null) {
            this.adHolders.clear();
        }

        int srtreamMin = 2;
        int streamMax = 1000000;

        if (this.placementConverter != null) {
            this.helperKey = this.placementConverter.createHelperKey();
            this.allPlacements = this.placementConverter.getAllPlacements();
            srtreamMin = this.placementConverter.getStreamMinimumServingPosition();
            streamMax = this.placementConverter.getStreamMaximumServingPosition();
        }
        if (this.positionManager != null) {
            this.positionManager.setStreamMinimumServingPosition(srtreamMin);
            this.positionManager.setStreamMaximumServingPosition(streamMax);
            // Clears visible positions, per-placement last-added indexes and first-request flags,
            // so each placement's next request blocks again.
            this.positionManager.resetPosition();
        }

        this.adServing = I2WAPI.isAdServing(this.context);

        SdkFacade.unregisterStreamHelper(this.context, this.streamHelper);
        this.locked = false;
    }

    /**
     * With both listeners gone, deliverAd returns -1. refreshStreamHelper runs before context is
     * nulled because it is passed the context.
     */
    public void release() {
        this.adListener = null;
        this.streamListener = null;
        SdkFacade.refreshStreamHelper(this.context, this.streamHelper);
        this.context = null;
    }

    public String getHelperKey() {
        return this.helperKey;
    }

    /**
     * SparseArray keeps its keys sorted, so positions come out in ascending order.
     */
    public List<Integer> getAdPositions() {
        List<Integer> result = new ArrayList<Integer>();
        for (int idx=0; idx<this.adHolders.size(); idx++) {
            result.add(this.adHolders.keyAt(idx));
        }
        return result;
    }

    /**
     * Clearing lastPlayedPosition lets resume restart the visible video at the same position.
     */
    public void pause() {
        if (this.context == null) {
            return;
        }
        this.paused = true;
        this.lastPlayedPosition = -1;

        if (SdkFacade.isStreamHelperRegistered(this.context, this.streamHelper)) {
            SdkFacade.preloadAd(this.context, this.helperKey);
        }
    }

    /**
     * The refresh restarts visible ads, since pause cleared lastPlayedPosition.
     */
    public void resume() {
        if (this.context == null) {
            return;
        }
        this.paused = false;
        if (SdkFacade.isStreamHelperRegistered(this.context, this.streamHelper)) {
            this.refresh();
        }
    }

    public boolean hasAdAt(int position) {
        return this.adHolders.get(position) != null;
    }

    public boolean isStreamView(View view) {
        return (view != null && ((view instanceof InstreamADView) || (view instanceof ContentView)));
    }

    /**
     * Each overload supplies defaults for loadAd: a 5000 ms timeout, Integer.MIN_VALUE as width,
     * true for the boolean flag and no listener, unless the caller passes them.
     */
    public View getAdView(int position, boolean autoPlay) {
        return this.loadAd(position, Integer.MIN_VALUE, autoPlay, 5 * 1000, null);
    }
    public View getAdView(int position, boolean autoPlay, long loadTimeout) {
        return this.loadAd(position, Integer.MIN_VALUE, autoPlay, loadTimeout, null);
    }
    public View getAdView(int position) {
        return this.loadAd(position, Integer.MIN_VALUE, true, 5 * 1000, null);
    }
    
    public View getAdView(int position, long loadTimeout) {
        return this.loadAd(position, Integer.MIN_VALUE, true, loadTimeout, null);
    }
    public View getAdView(int position, int width) {
        return this.loadAd(position, width, true, 5 * 1000, null);
    }
    public View getAdView(int position, int width, long loadTimeout) {
        return this.loadAd(position, width, true, loadTimeout, null);
    }
    public View getAdView(int position, int width, StreamAdListener listener) {
        return this.loadAd(position, width, true, 5 * 1000, listener);
    }
    public View getAdView(int position, StreamAdListener listener) {
        return this.loadAd(position, Integer.MIN_VALUE, true, 5 * 1000, listener);
    }

    /**
     * Returns a view only when a holder already exists for the position, or when a blocking
     * request delivers to exactly this position. A deferred request returns null, and its ad
     * becomes available on a later call once deliverAd has stored the holder.
     */
    private InstreamADView loadAd(int requestPosition, int width, boolean hasBackground, long loadTimeout, StreamAdListener onBlockLoadAdListener) {
        if (this.cannotServe()) {
            return null;
        }

        // The manager compares position+1 with the range; with a minimum of 2, position 0 is
        // refused and position 1 is accepted.
        if (this.positionManager.isInStreamServingRange(requestPosition)) {
            // A stored holder is checked first, so revisiting a position reuses its ad instead of
            // requesting again.
            InstreamADView reuseAdView = this.fetchCachedAd(requestPosition, width, hasBackground, onBlockLoadAdListener);
            if (reuseAdView != null) {
                return reuseAdView;
            } else {
                RequestInfo requestInfo = this.placementConverter.getRequestInfo(requestPosition);
                if (requestInfo == null) {
                    if (this.debugEnabled) {
                        Logger.print(StreamAdController.this + " return by null requestInfo[" + requestPosition + "]");
                    }
                    return null;
                }

                String placement = requestInfo.getPlacement();
                if (placement == null) {
                    if (this.debugEnabled) {
                        Logger.print(StreamAdController.this + " return by null placement[" + requestPosition + "]");
                    }
                    return null;
                }

                // Raising the last visible position before the lock check means deferred targets
                // are computed past this request even while another request is busy.
                if (this.positionManager.getLastVisiblePosition() < requestPosition) {
                    this.positionManager.setLastVisiblePosition(requestPosition);
                }
                if (this.locked) {
                    if (this.debugEnabled) {
                        Logger.print(StreamAdController.this + " return by IsProcess position[" + requestPosition + "]");
                    }
                    return null;
                }

                // The first request for a placement since the last reset is forced to block, so
                // the first ad is delivered synchronously.
                if (this.positionManager.isFirstRequest(placement)) {
                    requestInfo.setBlocking(true);
                }

                // isOverLastAddPosition tests requestPosition >= lastAdded + frequency. With last
                // added at 4 and frequency 3, position 7 loads and 6 does not; with nothing added
                // yet (-1), any position >= 2 loads.
                boolean needLoadAd = requestInfo.isBlocking() ||
                                     positionManager.isOverLastAddPosition(placement, requestPosition,
                                                                           requestInfo.getPlacementServingFrequency());
                if (needLoadAd) {
                    // Cleared before the guard-time check, so later requests for this placement go
                    // the deferred way even if this one is dropped.
                    positionManager.setFirstRequest(placement, false);
                    //try if this request was not in guard time
                    if (I2WAPI.isRequestInGuardTime(context, placement)) {
                        if (debugEnabled) {
                            Logger.print(StreamAdController.this + " return by isRequestInGuardTime[" + placement + "][" + requestPosition + "]");
                        }
                        return null;
                    }

                    // The token travels with requestInfo into the TransientProperties that
                    // deliverAd stores.
                    requestInfo.setToken(CollectionUtils.newToken());

                    // Width and background are set only when the method whitelist reports them as
                    // supported for this RequestInfo class.
                    if (EventUtils.isSupported(methodWhitelist,
                                     requestInfo.getClass(), EventUtils.TYPE_REQUEST, "setWidth")) {
                        requestInfo.setWidth(width);
                        requestInfo.setHasBackground(hasBackground);
                    }

                    // Every branch below clears the lock itself, except the asynchronous request,
                    // which relies on onADLoaded or onFailed.
                    this.locked = true;

                    // The profile call runs synchronously on the caller's thread.
                    if (requestInfo.isBlocking()) {
                        //get ad model
                        AdModel profile = (AdModel)
                            I2WAPI.requestADProfile(context, helperKey, placement, positionManager.getAdPlace());

                        if (debugEnabled) {
                            Logger.print(StreamAdController.this + requestInfo.toString() + " request block ad, is get it[" + (profile != null) + "]");
                        }

                        int finalPosition = -1;
                        if (profile != null) {
                            finalPosition = this.deliverAd(requestInfo, profile);
                        }
                        this.locked = false;
                        if (finalPosition != -1) {
                            // The holder is stored at finalPosition, but the lookup uses
                            // requestPosition. If the listener moved the ad, this returns null and
                            // the ad shows at the other index later.
                            return this.fetchCachedAd(requestPosition, width, hasBackground, onBlockLoadAdListener);
                        }
                    } else {
                        // Only deferred requests honour the error guard window set by onFailed.
                        if (System.currentTimeMillis() < this.errorGuardUntil) {
                            if (debugEnabled) {
                                Logger.print(StreamAdController.this + "skip request defer ad position[" + placement  + "][" + requestPosition + "] for error guard time");
                            }
                            this.locked = false;
                            return null;
                        }

                        if (this.debugEnabled) {
                            Logger.print(StreamAdController.this + requestInfo.toString() + " request defer ad position[" + requestPosition + "]");
                        }
                        // Remembered so that a later onFailed can set the guard window to this
                        // same length.
                        this.errorGuardDelay = loadTimeout;
                        I2WAPI.requestADProfile(context, helperKey, placement, positionManager.getAdPlace(), this, loadTimeout, requestInfo);

                    }
                }
            }
        } else {
            if (this.debugEnabled) {
                Logger.print(StreamAdController.this + " not in serving range position[" + requestPosition + "]");
            }
        }
        return null;
    }

    /**
     * Builds a new InstreamADView from the stored profile and properties on each call; returns
     * null when there is no holder or the view reports it cannot attach.
     */
    private InstreamADView fetchCachedAd(int requestPosition, int width, boolean hasBackground, StreamAdListener  adListener) {
        ADHolder holder = this.adHolders.get(requestPosition);
        if (holder != null) {
            // Auto-repeat is copied into the stored properties before each view is built, so
            // setAutoRepeat affects views built later.
            if (EventUtils.isSupported(this.methodWhitelist,
                             holder.mProps.getClass(), EventUtils.TYPE_PROPERTIES, "setIsVideoAutoRepeat")) {
                holder.mProps.setIsVideoAutoRepeat(this.autoRepeat);
            }

            InstreamADView result =
                SdkFacade.createInstreamAd(this.context, holder.mProps.getPlace(),
                                           holder.mProps.getPlacement(), this.helperKey, 
                                           holder.mProfile, holder.mProps,
                                           requestPosition, width, hasBackground);
            if (EventUtils.isSupported(this.methodWhitelist,
                             result.getClass(), EventUtils.TYPE_VIEW, "isAvailableAttachToWindow")
                && !result.isAvailableAttachToWindow()) {
                return null;
            }

            // When the helper is not registered, the view is returned without autostart and
            // without touching firstAdShown.
            if (!SdkFacade.isStreamHelperRegistered(this.context, this.streamHelper)) {
                return result;
            }

            // The first place-1 ad starts only if not paused, the list is idle and the position is
            // not past the last visible one. firstAdShown is set even when it does not start, so
            // any later start comes from refreshVisibleAds.
            if (!this.firstAdShown) {
                // place 1 is the stream place
                if (holder.mProps.getPlace() == 1) {
                    if (!this.paused) {
                        if (this.scrollState != OnScrollListener.SCROLL_STATE_IDLE ||
                            (this.positionManager.getLastVisiblePosition() != -1 && requestPosition > this.positionManager.getLastVisiblePosition())) {
                            ;//do nothing
                        } else {
                            this.startView(result);
                        }
                    }
                    this.firstAdShown = true;
                }
            }

            return result;
        }
        return null;
    }

    /**
     * Needs a context and at least one listener, and prefers streamListener over adListener.
     * Returns the index the listener accepted, or -1 when no target exists, the card format has no
     * view, or the listener declines.
     */
    private int deliverAd(RequestInfo requestInfo, AdModel adModel) {
        int finalPosition = -1;
        if (this.context != null && (this.adListener != null || this.streamListener != null)) {
            String trace = "ID[" + adModel.getId() + "]";

            // Blocking requests keep their own index; deferred ones are placed after the last
            // visible row, respecting the placement's frequency.
            int targetPosition = this.positionManager.getTargetIndex(requestInfo);
            if (targetPosition == -1) {
                if (this.debugEnabled) {
                    Logger.print(StreamAdController.this + " targetPosition non valid, ID[" + adModel.getId() + "]" + requestInfo.toString());
                }
                return -1;
            }

            finalPosition = targetPosition;
            if (this.streamListener != null) {
                // A temporary view is built only to measure the layout for StreamAd's size, and is
                // destroyed after the listener returns.
                AdBaseView view = AdViewFactory.forCardType(adModel.getCardType()).create(context, AdType.STREAM, adModel, null);
                if (view != null) {
                    view.onLayoutChanged(requestInfo.getWidth());
                    StreamAd mAd = StreamAd.create(adModel, view);
                    // The listener may return a different index, or -1 to decline the ad.
                    finalPosition = this.streamListener.onADLoaded(targetPosition, mAd);
                    view.destroy();
                } else {
                    if (this.debugEnabled) {
                        Logger.print(StreamAdController.this + " format not support, ID[" + adModel.getId() + "]");
                    }
                    return -1;
                }
            } else {
                if (this.adListener != null) {
                    finalPosition = this.adListener.onADLoaded(targetPosition);
                } else {
                    if (this.debugEnabled) {
                        Logger.print(StreamAdController.this + " null listener, ID[" + adModel.getId() + "]");
                    }
                    return -1;
                }
            }

            if (finalPosition != -1) {
                //final save place Holder
                String requestPlacement = requestInfo.getPlacement();
                // Recording the last-added index drives the frequency checks in
                // isOverLastAddPosition and getTargetIndex.
                this.positionManager.setLastAddedPosition(requestPlacement, finalPosition);
                // The ad place is captured before increaseAdPlace. Since it starts at 1 after a
                // reset, the first delivered ad gets place 1, the case fetchCachedAd autostarts.
                ADHolder holder = new ADHolder(adModel, new TransientProperties(requestPlacement, helperKey, requestInfo.getToken(), finalPosition, positionManager.getAdPlace()));
                this.adHolders.put(finalPosition, holder);

                this.positionManager.increaseAdPlace();
                this.refreshVisibleAds();
            }

            if (this.debugEnabled) {
                Logger.print(StreamAdController.this + " target[" + targetPosition + "]final[" + finalPosition + "] " + trace + " request:" + requestInfo.toString());
            }
        } else {
            if (this.debugEnabled) {
                Logger.print(StreamAdController.this + " null context or listener, ID[" + adModel.getId() + "]");
            }
        }
        return finalPosition;
    }

    /**
     * Runs only when the list is idle and the helper is registered. It stops views outside the
     * visible window, then starts and shows the visible ones.
     */
    private void refreshVisibleAds()  {
        if (this.scrollState == OnScrollListener.SCROLL_STATE_IDLE &&
            SdkFacade.isStreamHelperRegistered(this.context, this.streamHelper)) {
            int first = this.positionManager.getFirstVisiblePosition();
            int last = this.positionManager.getLastVisiblePosition();
            I2WAPI.stopInvisibleStreamViews(this.context, this.helperKey, first, last);
            List<InstreamADView> views = I2WAPI.getVisibleStreamView(this.context, this.helperKey, first, last);

            if (views != null && !this.paused) {
                boolean startedView = false;
                // Only the first visible view with video starts; other video views are stopped,
                // and every non-video view goes through startView.
                for (InstreamADView view : views) {
                    if(view.hasVideoContent()) {
                        if (!startedView) {
                            startedView = true;
                            this.startView(view);
                        } else {
                            view.stop();
                        }
                    } else {
                        this.startView(view);
                    }

                    view.onShow();
                }
            }

            // Clearing the last played position when nothing is visible lets the next visible ad
            // start again.
            if (views == null || views.size() == 0 ) {
                this.lastPlayedPosition = -1;
            }
        }
    }

    public void resetLastPlayed() {
    	this.lastPlayedPosition = -1;
    }

    /**
     * Skips views at the position already playing, so repeated refreshes do not restart the same
     * ad.
     */
    private void startView(InstreamADView view) {
        if (view.getProps().getPosition() != this.lastPlayedPosition) {
            this.lastPlayedPosition = view.getProps().getPosition();
            view.start();
        }
    }

    /**
     * May arrive on any thread for a deferred request. A key mismatch unlocks and drops the ad;
     * otherwise the lock stays held until the posted delivery has run on the main thread.
     */
    @Override
    public void onADLoaded(final String helperKey, final Object ad, final RequestInfo requestInfo) {
        if (this.handler == null || this.helperKey == null || helperKey == null) {
            this.locked = false;
            return;
        }
        if (!this.helperKey.equals(helperKey)) {
            this.locked = false;
            if (this.debugEnabled) {
                Logger.print(StreamAdController.this + " mHelperKey[" + this.helperKey + "] not equals[" + helperKey + "]");
            }
        } else {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    AdModel model = (AdModel) ad;
                    deliverAd(requestInfo, model);
                    locked = false;
                }
            });
        }
    }

    /**
     * With a 5000 ms timeout and a failure at time T, deferred requests are skipped until T+5000.
     */
    @Override
    public void onFailed(final Object requestInfo, final int errorCode) {
        this.errorGuardUntil = System.currentTimeMillis() + this.errorGuardDelay;
        this.locked = false;
        if (this.debugEnabled) {
            Logger.print(StreamAdController.this + " onFailed - " + errorCode);
        }
    }

    /**
     * Returns -1 when serving is off or the controller has been released.
     */
    public int getItemViewType(int position) {
        if (this.adServing && this.context != null) {
            return I2WAPI.getItemViewType(this.context, this.helperKey, position);
        } else {
            return -1;
        }
    }

    /**
     * The placement array is set before the helper is registered; nothing happens until resetState
     * has loaded allPlacements.
     */
    public void registerHelper() {
        if (this.context != null && this.allPlacements != null) {
            SdkFacade.setPlacementArray(this.context, this.allPlacements);

            SdkFacade.registerStreamHelper(this.context, this.streamHelper);
        }
    }

    /**
     * Setting either listener also registers the helper with I2WAPI.
     */
    public void setAdListener(ADListener adListener) {
        this.adListener = adListener;
        I2WAPI.registerStreamHelper(this.context, this.streamHelper);
    }

    public void setStreamListener(StreamHelperListener streamListener) {
        this.streamListener = streamListener;
        I2WAPI.registerStreamHelper(this.context, this.streamHelper);
    }

    public void refresh() {
        if (this.cannotServe()) {
            return;
        }
        this.refreshVisibleAds();
    }

    /**
     * While scrolling, only onShow is sent to visible views; starting and stopping waits for the
     * idle refresh.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (this.cannotServe()) {
            return;
        }

        // With no visible items, the first position becomes last visible minus one; for example, a
        // last visible of 9 gives 8.
        if (visibleItemCount > 0) {
            this.positionManager.setFirstVisiblePosition(firstVisibleItem);
            this.positionManager.setLastVisiblePosition(firstVisibleItem + visibleItemCount - 1);
        } else {
            this.positionManager.setFirstVisiblePosition(this.positionManager.getLastVisiblePosition() - 1);
        }

        if (this.scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            this.refreshVisibleAds();
        } else {
            if (this.paused) {
                return;
            }
            List<InstreamADView> views =
                I2WAPI.getVisibleStreamView(this.context, this.helperKey, this.positionManager.getFirstVisiblePosition(), this.positionManager.getLastVisiblePosition());

            if (views != null) {
                for (InstreamADView adView : views) {
                    if (adView != null) {
                        adView.onShow();
                    }
                }
            }

        }

    }

    /**
     * Every state change refreshes, but refreshVisibleAds acts only once the new state is idle.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        this.refresh();
    }

    public void resetAds() {
        if (this.debugEnabled) {
            Logger.printf(StreamAdController.this + " onRecreate");
        }
        I2WAPI.resetStreamAd(this.context, this.helperKey);
    }

    /**
     * Clears the helper and placement through SdkFacade, then resetState reloads the key,
     * placements and serving range from the converter.
     */
    public void clearAddedAds() {
        if (this.debugEnabled) {
            Logger.print(StreamAdController.this + " clearAddedAd");
        }
        if (this.context != null) {
            SdkFacade.refreshStreamHelper(this.context, this.streamHelper);
            SdkFacade.clearPlacement(this.context, this.helperKey);
            this.resetState();
        }
    }

    /**
     * Unlike resetState, this keeps the position manager's last-added indexes, so frequency
     * spacing still counts from ads added before.
     */
    public void clearHolders() {
        this.lastPlayedPosition = -1;
        if (this.adHolders != null) {
            this.adHolders.clear();
        }
    }

    /**
     * True unless serving is on, the context is present, and both allPlacements and
     * positionManager exist.
     */
    private boolean cannotServe() {
        boolean notServe = true;
        if (this.adServing && this.context != null) {
            if (allPlacements == null) {
                if (this.debugEnabled) {
                    Logger.print(StreamAdController.this + " allPlacements == null");
                }
            } else if (positionManager == null) {
                if (this.debugEnabled) {
                    Logger.print(StreamAdController.this + " positionManager == null");
                }
            } else {
                notServe = false;
            }
        } else {
            if (this.debugEnabled) {
                Logger.print(StreamAdController.this + " !mServing || mContext == null");
            }
        }

        return notServe;
    }

    public void setAutoRepeat(boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
    }

    /**
     * Used as the prefix of the debug log lines above: helper key, lock flag, then the position
     * manager and converter descriptions.
     */
    @Override
    public String toString() {
        StringBuilder contentMsg = new StringBuilder();

        contentMsg.append("[").append(this.helperKey).append("]");
        contentMsg.append("lock[").append(this.locked).append("]");

        if (this.positionManager != null) {
            contentMsg.append(this.positionManager.toString());
        }

        if (this.placementConverter != null) {
            contentMsg.append(this.placementConverter.toString());
        }
        return contentMsg.toString();
    }


    /**
     * Wraps an AdModel for StreamHelperListener.onADLoaded, with a size taken from the measured
     * card view.
     */
    public static class StreamAd extends Ad {
        private AdModel model = null;
        private Rect size = new Rect();

        private StreamAd(AdModel adModel) {
            this.model = adModel;
        }

        /**
         * With a null view the size stays an empty Rect; otherwise it spans the view's layout
         * width and height.
         */
        public static StreamAd create(AdModel adModel, AdBaseView view) {
            StreamAd ad = new StreamAd(adModel);
            if (view != null) {
                Rect viewSize = new Rect(0, 0, view.getLayoutWidth(), view.getLayoutHeight());
                ad.setSize(viewSize);
            }
            return ad;
        }

        @Override
        public boolean hasVideoContent() {
            if (this.model == null) {
                return false;
            }

            // Video content is decided by the model's card type alone.
            return CardType.isVideo(this.model.getCardType());
        }

        @Override
        public int getAdId() {
            if (this.model != null) {
                return this.model.getId();
            }
            return 0;
        }

        @Override
        public long getTotalFileSize() {
            return 0;
        }

        @Override
        public String getCampaignId() {
            return null;
        }

        @Override
        public String getPlacement() {
            return null;
        }

        @Override
        public int getPlace() {
            return 0;
        }

        @Override
        public String getToken() {
            return null;
        }

        @Override
        public String getEngageUrl() {
            // The URL comes from the model's CLICK trigger response looked up under the "*" key;
            // null when there is no model or no such response.
            if (this.model != null) {
                TriggerResponse ts = this.model.getTriggerResponse("*",
                                                  AdEventType.CLICK);
                if (ts != null) {
                    return ts.getUrl();
                }
            }
            return null;
        }

        @Override
        public void setSize(Rect size) {
            this.size = size;
        }

        @Override
        public Rect getSize() {
            return this.size;
        }

        @Override
        public boolean isValid() {
            return false;
        }
    }


}
