/*
 * Loads one ad campaign for a placement through a shared ad store and cache manager, exposes its
 * text and image assets, and reports events to an app listener through an AdCallback wrapper.
 * setAdListener must run before loadAd, because loadAd with no callback tracks a failure and
 * returns without loading. loadAd either reads the cache on the calling thread (timeout 0) or
 * waits on a ready listener and posts the outcome to the main thread; either way the result lands
 * in the inherited adModel. Views passed to registerViewForInteraction get a shared TouchHandler
 * that reports clicks. MediaViewHolder renders adModel into a RelativeLayout as a factory-built
 * card, stores that card in the ad's viewController so clicks use its tracking key, and relays
 * playback and tracking events back to the ad and its callback.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdCacheManager;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.ImageLoader2;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.TextAsset;
import com.elderix.sdk.ui.display.MoatAdTracker;
import com.elderix.sdk.ui.view.card.AdBaseView;
import com.elderix.sdk.ui.view.card.AdViewEvents;
import com.elderix.sdk.ui.view.card.AdViewFactory;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.NativeAd;
import com.torrobex.sdk.__AdListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Native ad bound to one placement id; context, adModel, trackingUrl, viewController, viewRef and
 * the tracking helpers are inherited from AbstractAd and shared with MediaViewHolder.
 */
public class NativeAdImpl extends AbstractAd {

    // ========================================================================
    // Inner Classes & Interfaces
    // ========================================================================

    private class TouchHandler implements View.OnClickListener, View.OnTouchListener {

        /**
         * Set on ACTION_DOWN while a registered parent view is still reachable; nothing in this
         * class resets it.
         */
        private boolean pressed = false;

        /**
         * Picks the card view's tracking key once MediaViewHolder has rendered one, otherwise the
         * token stored in trackingUrl by the last loadAd. onAdClicked reaches the listener only
         * when trackClick returns true, so a click that trackClick rejects produces no callback.
         */
        @Override
        public void onClick(View v) {

            if (false == this.pressed) {
            }
            String uri = trackingUrl;
            if (null != viewController) {
                uri = viewController.getTrackingKey();
            }
            if (trackClick(uri)) {
                if (null != callback) {
                    callback.onAdClicked();
                }
            }
        }

        /**
         * Returns the app touch listener's result so that listener can consume the event; when
         * none is set or it has been collected, false lets the view's normal click handling run
         * and onClick fire.
         */
        @Override
        public boolean onTouch(View v, MotionEvent e) {

            if (MotionEvent.ACTION_DOWN == e.getAction()) {
                if (null != viewRef && null != viewRef.get()) {
                    this.pressed = true;
                }
            }

            return null != touchListenerRef && null != touchListenerRef.get()
                    ? touchListenerRef.get().onTouch(v, e) : false;
        }
    }

    // ========================================================================
    // Instance Field
    // ========================================================================

    private TouchHandler touchHandler = null;

    /**
     * Wrapper built by setAdListener; null until a listener is set and again after
     * setAdListener(null).
     */
    private AdCallback callback = null;
    /**
     * Held weakly, so the caller must keep its own reference or touches stop being forwarded.
     */
    private WeakReference<View.OnTouchListener> touchListenerRef = null;
    /**
     * Read by MediaViewHolder.setNativeAd and passed to the card's setAutoVolume.
     */
    private boolean autoControlVolume = true;
    /**
     * Read by MediaViewHolder.setNativeAd and passed to the card's onSoundChanged.
     */
    private boolean videoAutoRepeat = true;

    /**
     * Bound to the main looper so load results from the async path reach the listener on the UI
     * thread.
     */
    private Handler mainHandler = null;

    /**
     * Set by setAdListener's method scan and checked inside each of the three video callbacks.
     */
    private boolean hasVideoListener = false;

    // ========================================================================
    // Constructor & Destructor
    // ========================================================================

    public NativeAdImpl(Context context, String placementId) {

        // The caller's context, which may be an Activity, is kept only when the tracker SDK
        // reports itself available; otherwise the application context is stored. setNativeAd can
        // therefore take an Activity from this.ad.context only in the first case.
        if (MoatAdTracker.isSdkAvailable()) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
        // Base path that getIcon prefixes to the icon file name.
        this.fallbackUrl = DeviceInfoProvider.getInstance(this.context).getBasePath();
        this.adStore = AdManager2.getInstance(this.context);
        this.requestId = placementId;
        // The store may not know the placement yet; contentId then stays at its inherited value
        // and is later passed to the card's setLabel.
        Placement placement = this.adStore.getPlacement(this.requestId);
        if (null != placement) {
            this.contentId = placement.getContentId();
        }

        this.touchHandler = new TouchHandler();
        // Always 1 here; it forms the last part of the cache key built in loadAd.
        this.adIndex = 1;

        // Registers the placement with the shared store before any loadAd call can look it up in
        // the cache.
        this.adStore.registerPlacement(this.requestId);

        this.mainHandler = new Handler(this.context.getMainLooper());
        // key and isCompleted are snapshots taken once per instance, whereas trackingUrl is
        // fetched again from the store on every loadAd.
        this.key = this.adStore.getToken();
        this.isCompleted = this.adStore.isCompleted();

        Logger.log("NATIVE_AD", this + "Native Ad init");
    }

    protected AdCallback getCallback() {
        return this.callback;
    }

    public void setVideoAutoRepeat(boolean repeat){
        Logger.log("NATIVE_AD", this + "setIsVideoAutoRepeat " + repeat);

        this.videoAutoRepeat = repeat;
    }

    public boolean isVideoAutoRepeat(){
        return this.videoAutoRepeat;
    }

    // ========================================================================
    // Public Method
    // ========================================================================

    public static void loadImage(NativeAd.Image info, ImageView imageView) {

        // Does nothing when either argument is null; the loader gets a Handler on the main looper
        // of the ImageView's context, and the URL is passed in two argument positions.
        if (null != info && null != imageView) {
            Context context = imageView.getContext();
            ImageLoader2.loadImage(context, new Handler(context.getMainLooper()), info.getUrl(), imageView, info.getUrl(), false);
        }
    }

    public void setAdListener(final __AdListener listener) {

        Logger.log("NATIVE_AD", this + "setAdListener");

        // A null listener only clears the callback; hasVideoListener keeps whatever value an
        // earlier call gave it.
        if (null == listener) {
            this.callback = null;
            return;
        }

        // video callbacks are only forwarded when the listener declares them
        if (null != listener) {
            // Matches by name only, so any public method called onVideoStart, with any signature
            // and including inherited ones, enables all three video callbacks.
            for (Method method : listener.getClass().getMethods()) {
                if (method.getName().equals("onVideoStart")) {
                    hasVideoListener = true;
                    break;
                }
            }
        }

        // Each method catches and logs exceptions thrown by app code, so a failing listener cannot
        // break the load path or the card view's event handling.
        this.callback = new AdCallback() {

            @Override
            public void onError(AdError error) {
                try {
                    listener.onError(error);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdLoaded() {
                try {
                    listener.onAdLoaded();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdClicked() {
                try {
                    listener.onAdClicked();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdImpression() {
                try {
                    listener.onAdImpression();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdMute() {
                try {
                    listener.onAdMute();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdUnmute() {
                try {
                    listener.onAdUnmute();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onVideoStart() {
                if (hasVideoListener) {
                    try {
                        listener.onVideoStart();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }

            @Override
            public void onVideoEnd() {
                if (hasVideoListener) {
                    try {
                        listener.onVideoEnd();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }

            @Override
            public void onVideoProgress(int current, int total){
                if (hasVideoListener) {
                    try {
                        listener.onVideoProgress(current, total);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        };
        // A model loaded before the listener was attached is reported at once, so a late listener
        // still learns that the ad is ready.
        if (null != this.adModel && null != this.callback) {
            this.callback.onAdLoaded();
        }
    }

    /**
     * Timeout 0 means a synchronous cache read; any other value hands off to the cache manager
     * with a ready listener. isActive is false while a load runs and is set back to true on every
     * exit path, including errors, and errorCount rises once per call.
     */
    public void loadAd(final long timeout) {

        try
        {
            // Dropping the rendered card makes clicks fall back to the new trackingUrl until
            // MediaViewHolder renders again.
            if (null != viewController)
            {
                viewController = null;
            }
            this.isActive = false;
            ++this.errorCount;
            this.trackingUrl = this.adStore.getToken();
            Logger.log("NATIVE_AD", this + "loadAd timeout[" + timeout + "]");

            // Start point for the elapsed time that trackPlayback records on every outcome below.
            final long startTime = SystemClock.elapsedRealtime();

            // A hibernating store fails the request at once without recording a playback status.
            if (this.adStore.isHibernating())
            {
                this.isActive = true;
                Logger.log("NATIVE_AD", this + "SDK hibernate");
                if (null != this.callback)
                {
                    this.callback.onError(AbstractAd.createAdError(this.requestId, AdError.SDK_HIBERNATE, this.isCompleted));
                }
                return;
            }

            // With no callback, the request ends after recording status 14 and no error reaches
            // anyone, which is why setAdListener has to come first.
            if (null == this.context || null == this.callback)
            {
                this.isActive = true;
                trackPlayback(14, startTime);
                if (null != this.callback)
                {
                    this.callback.onError(AbstractAd.createAdError(this.requestId, AdError.CONTEXT_NULL, this.isCompleted));
                }
                return;
            }

            // Requests inside the placement's guard time are reported as NO_FILL and tracked with
            // status 3.
            if (this.adStore.isInGuardTime(this.requestId))
            {
                this.isActive = true;
                Logger.log("NATIVE_AD", this + "Request in guard time");
                if (null != this.callback)
                {
                    this.callback.onError(AbstractAd.createAdError(this.requestId, AdError.NO_FILL, this.isCompleted));
                }
                trackPlayback(3, startTime);
                return;
            }

            // Cache key of token, placement and index; for example token "k" and placement "p"
            // give "k_p_1".
            String key = this.key + "_" + this.requestId + "_" + this.adIndex;
            // On this path onAdLoaded or onError runs on the caller's thread, not through
            // mainHandler.
            if (timeout == 0)
            {
                AdCacheManager.LoadStatus status = new AdCacheManager.LoadStatus();
                this.adModel = this.adStore.getCacheManager().loadCampaign(key, this.requestId, this.adIndex, null, status);
                this.isActive = true;
                if (null != this.adModel) {
                    Logger.log("NATIVE_AD", this + "loadAd on ready");
                    trackPlayback(1, startTime);
                    this.callback.onAdLoaded();
                } else {
                    // The status filled in by loadCampaign serves as both the tracked playback
                    // code and the error code, with a load time of 0.
                    Logger.log("NATIVE_AD", this + "loadAd on failed , result: %d", status.status);
                    trackPlayback(status.status, startTime);
                    this.callback.onError(AbstractAd.createAdErrorWithTime(requestId, status.status, 0, this.isCompleted));
                }
            }
            else
            {
                this.adStore.getCacheManager().loadWithReadyListener(key, this.requestId, this.adIndex, new AdCacheManager.ReadyListener() {
                    @Override
                    public void onReady(AdModel adModel) {
                        Logger.log("NATIVE_AD", NativeAdImpl.this + "loadAd on ready");

                        NativeAdImpl.this.isActive = true;
                        // Any of context, callback or mainHandler being null is treated as a
                        // destroyed ad: the model is discarded, status 7 is tracked, and
                        // INTERNAL_ERROR is sent if a callback is still present.
                        if (null == NativeAdImpl.this.context || null == NativeAdImpl.this.callback || null == NativeAdImpl.this.mainHandler) {
                            Logger.log("NATIVE_AD", NativeAdImpl.this + " ad was be destoryed");
                            NativeAdImpl.this.adModel = null;
                            trackPlayback(7, startTime);
                            if (null != NativeAdImpl.this.callback) {
                                NativeAdImpl.this.callback.onError(AbstractAd.createAdError(NativeAdImpl.this.requestId, AdError.INTERNAL_ERROR, NativeAdImpl.this.isCompleted));
                            }
                            return;
                        }

                        // The model is stored on the listener's thread before the post, so the
                        // asset getters can return data slightly before onAdLoaded runs.
                        NativeAdImpl.this.adModel = adModel;
                        NativeAdImpl.this.mainHandler.post(new Runnable() {
                            public void run() {
                                trackPlayback(1, startTime);
                                // The callback is read again when the Runnable runs, so a listener
                                // removed in the meantime is not called.
                                AdCallback cb = NativeAdImpl.this.callback;
                                if (null != cb) {
                                    cb.onAdLoaded();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int result) {

                        NativeAdImpl.this.isActive = true;
                        trackPlayback(result, startTime);
                        Logger.log("NATIVE_AD", NativeAdImpl.this + "loadAd on failed , result: %d", result);
                        NativeAdImpl.this.adModel = null;
                        if (null == NativeAdImpl.this.callback || null == NativeAdImpl.this.mainHandler) {
                            return;
                        } else {
                            NativeAdImpl.this.mainHandler.post(new Runnable() {
                                public void run() {
                                    AdCallback cb = NativeAdImpl.this.callback;
                                    if (null != cb) {
                                        cb.onError(
                                                AbstractAd.createAdErrorWithTime(NativeAdImpl.this.requestId, result, timeout, NativeAdImpl.this.isCompleted));
                                    }
                                }
                            });
                        }
                    }
                }, null, timeout);
            }
        }
        catch (Exception e)
        {
            // Any exception here is only logged, so the caller may get neither onAdLoaded nor
            // onError for this request.
            Logger.logException(e);
        }
    }

    /**
     * One shared TouchHandler serves every registered view, so all of them report clicks and
     * touches the same way.
     */
    private void setInteractionListeners(View view) {

        view.setOnClickListener(this.touchHandler);
        view.setOnTouchListener(this.touchHandler);
    }

    /**
     * Depth-first and parent first. A MediaView is added itself, but its children are not visited,
     * so the rendered card's own views keep their listeners.
     */
    private void collectViews(List<View> viewList, View view) {

        viewList.add(view);

        if (view instanceof ViewGroup && !(view instanceof NativeAd.MediaView)) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); ++idx) {
                collectViews(viewList, group.getChildAt(idx));
            }
        }
    }

    /**
     * Replaces any previous registration and registers the view together with every descendant
     * that collectViews finds; nothing is registered until a model is loaded.
     */
    public void registerViewForInteraction(View view) {

        Logger.log("NATIVE_AD", this + "registerViewForInteraction");

        // unregister pre registed view
        this.unregisterView();

        if (null == view || null == this.adModel) {
            Logger.log("NATIVE_AD", this + "registerViewForInteraction but view == null or data == null");
            return;
        } else {
            List<View> viewList = new ArrayList<View>();
            collectViews(viewList, view);
            registerViews(view, viewList);
        }
    }

    /**
     * Stores the parent weakly for unregisterView and attaches listeners only to list elements
     * that are Views, silently skipping the rest. An empty or null list, or a missing model,
     * leaves nothing registered, since the previous registration has already been removed.
     */
    public void registerViews(View parent, List list) {

        Logger.log("NATIVE_AD", this + "registerViewForInteraction");

        // unregister pre registed view
        this.unregisterView();

        if (null == parent || null == this.adModel || null == list || list.size() == 0) {
            Logger.log("NATIVE_AD", this + "registerViewForInteraction but view == null or data == null || List size== 0");
            return;
        } else {
            this.viewRef =
                    new WeakReference<View>(parent);
            Iterator i = list.iterator();
            while (i.hasNext()) {
                Object obj = i.next();
                if (obj instanceof View) {
                    setInteractionListeners((View) obj);
                }
            }
        }

    }

    /**
     * Only a weak reference is kept, so a listener that nothing else references stops receiving
     * touches once collected.
     */
    public void setTouchListener(View.OnTouchListener listener) {

        this.touchListenerRef = new WeakReference<View.OnTouchListener>(listener);
    }

    /**
     * Clears listeners across the stored parent's whole subtree, which for
     * registerViewForInteraction is exactly the set that was registered. If the parent has been
     * collected, nothing is cleared and viewRef is left as it is.
     */
    public void unregisterView() {

        Logger.log("NATIVE_AD", this + "unregisterView");

        if (null != this.viewRef && null != this.viewRef.get()) {
            this.clearInteractionListeners(this.viewRef.get());
            this.viewRef = null;
        }
    }

    private void clearInteractionListeners(View view) {

        view.setOnClickListener(null);
        view.setOnTouchListener(null);

        // Skips MediaView children to match collectViews and leave the card view's own handlers in
        // place.
        if (view instanceof ViewGroup && !(view instanceof NativeAd.MediaView)) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); ++idx) {
                clearInteractionListeners(group.getChildAt(idx));
            }
        }
    }

    /**
     * Returns null when no model is loaded or the title asset is absent; the asset is cast to
     * TextAsset, as it is in getCallToAction and getDescription.
     */
    public String getTitle() {

        if (null == this.adModel) {
            return null;
        }
        Asset asset = this.adModel.getAsset(AssetKey.TITLE1);
        return null != asset ? ((TextAsset) asset).getText() : null;
    }

    /**
     * The image URL is the stored base path concatenated with the asset's file name, for example
     * base "/files/" with "icon.png" gives "/files/icon.png", along with the asset's width and
     * height.
     */
    public NativeAd.Image getIcon() {

        if (null == this.adModel) {
            return null;
        }
        Asset asset = this.adModel.getAsset(AssetKey.ICON1);
        if (asset != null) {
            ImageAsset img = (ImageAsset) asset;
            return new NativeAd.Image(this.fallbackUrl + img.getFileName(), img.getWidth(), img.getHeight());
        }
        return null;
    }

    /**
     * Builds the cover URL from the base path of the context passed in rather than from the
     * fallbackUrl stored at construction.
     */
    public String getCoverUrl(Context context) {

        if (null == this.adModel) {
            return null;
        }
        Asset cover = this.adModel.getAsset(AssetKey.COVER);
        if (null == cover) {
            return null;
        }
        String key = ((ImageAsset) cover).getFileName();
        String fallback = DeviceInfoProvider.getInstance(context).getBasePath();
        return fallback + key;
    }

    /**
     * Null when no model is loaded or it has no call-to-action asset.
     */
    public String getCallToAction() {

        if (null == this.adModel) {
            return null;
        }
        Asset asset = this.adModel.getAsset(AssetKey.CALL_TO_ACTION);
        return null != asset ? ((TextAsset) asset).getText() : null;
    }

    /**
     * Null when no model is loaded or it has no description asset.
     */
    public String getDescription() {

        if (null == this.adModel) {
            return null;
        }
        Asset asset = this.adModel.getAsset(AssetKey.DESC1);
        return null != asset ? ((TextAsset) asset).getText() : null;
    }

    /**
     * Only stored here; the value reaches a card when MediaViewHolder.setNativeAd next renders
     * this ad.
     */
    public void setAutoControlVolume(boolean isAutoControlVolume) {
        Logger.log("NATIVE_AD", this + "setIsAutoControllVolume: %s", String.valueOf(isAutoControlVolume));
        this.autoControlVolume = isAutoControlVolume;
    }

    protected boolean isAutoControlVolume() {
        return this.autoControlVolume;
    }



    // ========================================================================
    // Data Handler Method
    // ========================================================================

    public boolean isReady() {

        // Delegates to the inherited isInteractive().
        return this.isInteractive();
    }

    /**
     * Returns the inherited getDuration() value.
     */
    public int getState() {

        return this.getDuration();
    }

    /**
     * Returns the inherited getClickThroughUrl() value.
     */
    public String getPlacementId() {

        return this.getClickThroughUrl();
    }

    public void setBounds(Rect rect) {

        // MediaViewHolder sets this to the card's laid-out size after rendering and after resize.
        this.visibleRect = rect;
    }

    public Rect getBounds() {

        return this.visibleRect;
    }

    /**
     * Renders one ad at a time into a caller-owned RelativeLayout and relays card events back to
     * the ad. Setting a new ad tears down the previous card, and destroy releases the current one.
     */
    public static class MediaViewHolder {
        private NativeAdImpl ad = null;
        private AdBaseView adView = null;
        private RelativeLayout container = null;
        private View.OnTouchListener touchListener = null;
        private AdCallback callback = null;
        /**
         * -1 until setTouchEffect is called; the value is applied to the current card and to each
         * later render.
         */
        private int touchEffect = -1;
        private Map<String, Object> extras = null;
        /**
         * Elapsed-time stamp shown as Key[] in toString, which tells holders apart in the logs.
         */
        private long createdTime = 0;
        /**
         * Taken from the constructor context when it is an Activity, otherwise filled later from
         * the ad's context in setNativeAd.
         */
        private Activity activity = null;

        protected boolean attached = false;
        protected boolean destroyed = false;
        protected boolean rendered = false;
        protected int showCount = 0;
        protected int pid = 0;

        /**
         * Records the process id and creation time used in the log prefix; the container and
         * extras are kept for every later render.
         */
        public MediaViewHolder(Context context, RelativeLayout container, Map<String, Object> extras) {
            this.pid = android.os.Process.myPid();
            this.createdTime = SystemClock.elapsedRealtime();

            this.container = container;
            this.extras = extras;

            if (context instanceof Activity) {
                this.activity = (Activity) context;
            }
            Logger.log("NATIVE_AD", this + "init");
        }

        @Override
        public String toString() {
            // Log prefix that snapshots the holder's state; it tolerates a null ad, card or
            // container by printing fallback values.
            StringBuilder builder = new StringBuilder();
            builder.append("MediaView ");
            builder.append("pid[").append(this.pid).append("]");
            builder.append("tid[").append(Thread.currentThread().getId()).append("]");
            builder.append("Key[").append(this.createdTime).append("]");
            builder.append("Aid[").append((null != this.ad ? this.ad.getDuration(): 0)).append("]");
            builder.append("V[").append((null != this.ad ? this.ad.isCached() : false)).append("]");
            builder.append("T[").append((null != this.adView ? this.adView.getTrackingKey() : "-1")).append("]");
            builder.append("D[").append(this.destroyed).append("]");
            builder.append("S[").append(this.showCount).append("]");
            builder.append("P[").append((null != this.adView ? this.adView.isAttached(): "null")).append("]");
            builder.append("C[").append(null == this.container || null == this.container.getContext()).append("]");
            builder.append("R[").append(this.rendered).append("]");
            builder.append("=> ");

            return builder.toString();
        }

        /**
         * Sets the touch effect for the video view.
         *
         * @param effect touch effect
         */
        public void setTouchEffect(int effect){
            Logger.log("NATIVE_AD", this + "setTouchEffect " + effect);
            this.touchEffect = effect;
        }

        /**
         * Releases the ad view and clears the container.
         */
        public void destroy() {

            // Exceptions are swallowed, so a failure such as a null container leaves destroyed
            // false. Clearing viewController sends later clicks on this ad back to its
            // trackingUrl.
            try {
                if (null != this.adView){
                    this.adView.detach();
                    this.adView.destroy();
                    this.rendered = false;
                }

                if (null != this.ad) {
                    this.ad.viewController = null;
                }

                this.container.removeAllViews();
                this.destroyed = true;
            }
            catch (Exception e)
            {}
            Logger.log("NATIVE_AD", this + "destroy");
        }

        /**
         * Assigns an ad to the MediaView.
         *
         * @param nativeAd ad instance to show
         */
        public void setNativeAd(final NativeAdImpl nativeAd) {

            // showCount rises even when the call is rejected, and rendered stays false unless the
            // render below completes.
            ++this.showCount;
            this.rendered = false;
            if (null == nativeAd || null == nativeAd.adModel) {
                Logger.log("NATIVE_AD", this + "setNativeAd but nativeAd == null || ad data == null");
                return;
            }

            this.ad = nativeAd;
            // The callback is captured at render time, so a later setAdListener on the ad does not
            // reach this card's events until setNativeAd is called again.
            this.callback = this.ad.getCallback();

            try {
                // The previous card is detached and destroyed before the container is cleared, so
                // two cards never share it.
                if (null != this.adView) {
                    this.adView.detach();
                    this.adView.destroy();
                    this.adView = null;
                }
                this.container.removeAllViews();
                // The factory picks the card implementation from the model's card type and wires
                // its events to the listener below.
                this.adView = AdViewFactory.forCardType(nativeAd.adModel.getCardType()).create(container.getContext(), AdType.NATIVE, nativeAd.adModel, new AdViewEvents.Listener() {
                    @Override
                    public void onStart() {
                        try {
                            Logger.log("NATIVE_AD", MediaViewHolder.this + "onStart");
                            if (null != nativeAd) {
                                nativeAd.onPrepare();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onStop() {
                        try {
                            Logger.log("NATIVE_AD", MediaViewHolder.this + "onStop");
                            if (null != nativeAd) {
                                nativeAd.onRelease();
                            }
                        } catch (Exception e) {
                        }
                    }


                    @Override
                    public void onDismiss() {}

                    @Override
                    public void onShow() {}

                    @Override
                    public void onHide() {}

                    @Override
                    public void onImpression(String moatViewabilityResult) {
                        try {
                            Logger.log("NATIVE_AD", MediaViewHolder.this + "onImpression");
                            // The app hears onAdImpression only when trackImpression accepts the
                            // event.
                            if (null != nativeAd && nativeAd.trackImpression(moatViewabilityResult) && null != callback) {
                                callback.onAdImpression();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onClick(String accUrl) {
                        try {
                            Logger.log("NATIVE_AD", MediaViewHolder.this + "onClick");
                            if (null != nativeAd) {
                                // Card clicks are only tracked; unlike TouchHandler, this path
                                // does not call onAdClicked.
                                nativeAd.trackClick(accUrl);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onMute(String moatViewabilityResult) {
                        try {
                            Logger.log("NATIVE_AD", MediaViewHolder.this + "onMute");
                            // onAdMute and onAdUnmute below reach the app only when the matching
                            // track call returns true.
                            if (null != nativeAd && nativeAd.trackMute(moatViewabilityResult) && null != callback) {
                                callback.onAdMute();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onUnmute(String moatViewabilityResult) {
                        try {
                            Logger.log("NATIVE_AD", MediaViewHolder.this + "onUnmute");
                            if (null != nativeAd && nativeAd.trackUnmute(moatViewabilityResult) && null != callback) {
                                callback.onAdUnmute();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onReplay(String moatViewabilityResult) {
                        try {
                            Logger.log("NATIVE_AD", MediaViewHolder.this + "onReplay");
                            if (null != nativeAd) {
                                nativeAd.trackReplay(moatViewabilityResult);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onVastVideoStart() {
                        try {
                            if (null != nativeAd) {
                                nativeAd.trackStart();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onVastVideoFirstQuartile() {
                        try {
                            if (null != nativeAd) {
                                nativeAd.trackFirstQuartile();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onVastVideoMidpoint() {
                        try {
                            if (null != nativeAd) {
                                nativeAd.trackMidpoint();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onVastVideoThirdQuartile() {
                        try {
                            if (null != nativeAd) {
                                nativeAd.trackThirdQuartile();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onVastVideoComplete() {
                        try {
                            if (null != nativeAd) {
                                nativeAd.trackComplete();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onVideoStart() {
                        try {
                            Logger.log("NATIVE_AD", MediaViewHolder.this + "onVideoStart");
                            if (null != callback) {
                                // The three video events go to the captured callback, which drops
                                // them unless the listener declared onVideoStart.
                                callback.onVideoStart();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onVideoEnd() {
                        try {
                            Logger.log("NATIVE_AD", MediaViewHolder.this + "onVideoEnd");
                            if (null != callback) {
                                callback.onVideoEnd();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onVideoProgress(int current, int total) {
                        try {
                            if (null != callback) {
                                callback.onVideoProgress(current, total);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onVastRewind() {
                        try {
                            if (null != nativeAd) {
                                nativeAd.trackRewind();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onVastVideoProgress(List<String> urls) {
                        try {
                            if (null != nativeAd) {
                                nativeAd.trackProgress(urls);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onVastVideoPause() {
                        try {
                            if (null != nativeAd) {
                                nativeAd.trackPause();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onVastVideoResume() {
                        try {
                            if (null != nativeAd) {
                                nativeAd.trackResume();
                            }
                        } catch (Exception e) {
                        }
                    }

                });

                if (null != this.adView) {
                    // Falls back to the ad's context when the holder was not built with an
                    // Activity.
                    if (null == this.activity && this.ad.context instanceof Activity) {
                        this.activity = (Activity) this.ad.context;
                    }
                    this.adView.bindActivity(this.activity);
                    this.adView.setImpressionId(nativeAd.requestId);
                    this.adView.setLabel(nativeAd.contentId);
                    // The trackingUrl token fetched by loadAd is passed to the card as its
                    // placement.
                    this.adView.setPlacement(nativeAd.trackingUrl);

                    this.adView.setTouchListener(this.touchListener);
                    this.adView.setAutoVolume(nativeAd.isAutoControlVolume());
                    this.adView.setTouchEffect(this.touchEffect);
                    this.adView.onSoundChanged(nativeAd.isVideoAutoRepeat());
                    this.adView.applyOptions(this.extras);
                    // Attach, then relayout, then read the layout size, so the ad's bounds match
                    // the card as laid out in the container.
                    this.adView.attachTo(this.container);
                    this.adView.relayoutViews();
                    nativeAd.setBounds(new Rect(0, 0, this.adView.getLayoutWidth(), this.adView.getLayoutHeight()));
                    // With viewController set, TouchHandler clicks use this card's tracking key.
                    nativeAd.viewController = this.adView;
                    this.rendered = true;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            Logger.log("NATIVE_AD", this + "setNativeAd");
        }

        /**
         * Applied at once to the current card and kept for cards created by later renders.
         */
        public void setTouchListener(final View.OnTouchListener listener) {
            Logger.log("NATIVE_AD", this + "setTouchListener");
            this.touchListener = listener;
            if (null != this.adView) {
                this.adView.setTouchListener(this.touchListener);
            }
        }

        public void play() {
            Logger.log("NATIVE_AD", this + "play");

            if (null != this.adView) {
                // isHardwareAccelerated exists only from API 11, so the extra log line is skipped
                // below that.
                if(Build.VERSION.SDK_INT >= 11){
                    Logger.log("NATIVE_AD", this + "play, hardware acceleration: %s", String.valueOf(this.container.isHardwareAccelerated()));
                }
                // Autoplay is enabled on every call, but show() runs only when the card reports it
                // is not yet loaded; stop mirrors this with hide().
                this.adView.setAutoPlay(true);
                if(!adView.isLoaded())
                {
                    adView.show();
                }
            }
        }

        public void stop() {
            Logger.log("NATIVE_AD", this + "stop");

            if (null != this.adView) {
                this.adView.setAutoPlay(false);
                if(!adView.isLoaded())
                {
                    adView.hide();
                }
            }
        }

        public void mute() {

            Logger.log("NATIVE_AD", this + "mute");

            // Acts only when canShow() is false, the state that isMuted reports as unmuted; the
            // mute is then tracked with the card's tracking key.
            if (null != this.adView && !this.adView.canShow()) {
                this.adView.onPrepared2();
                if(null != this.ad){
                    this.ad.trackMute(this.adView.getTrackingKey());
                }
            }
        }

        public void unmute() {

            Logger.log("NATIVE_AD", this + "unmute");

            // Acts only when canShow() is true, which isMuted reports as muted, and tracks the
            // unmute with the card's tracking key.
            if (null != this.adView && this.adView.canShow()) {
                this.adView.onAutoStart();
                if(null != this.ad){
                    this.ad.trackUnmute(this.adView.getTrackingKey());
                }
            }
        }

        public boolean isMuted() {
            Logger.log("NATIVE_AD", this + "isMute");
            // Reports muted when no card is rendered.
            return null != this.adView ? this.adView.canShow() : true;
        }

        public void setSize(int size) {

        }

        /**
         * Set FullScreen Mode.
         *
         * @param mode full screen mode
         */
        public void setFullScreenMode(NativeAd.FullScreenMode mode){
            // The mode's name in upper case is sent to the card as a message; a null mode or
            // missing card is ignored.
            if(null != this.adView && null != mode) {
                this.adView.onMessage(mode.toString().toUpperCase());
            }
        }

        /**
         * Returns whether the ad view is interactive.
         *
         * @return Whether MediaView is currently playing.
         */
        public boolean isPlaying() {
            // False when no card is rendered, otherwise the card's isInteractive().
            return null != this.adView ? this.adView.isInteractive() : false;
        }

        /**
         * Check current MediaView available to show
         *
         * @return If View is show available
         */
        public boolean isAttachable() {
            // False when no card is rendered, otherwise whether the card reports that it has an
            // ad.
            boolean attacted = null != this.adView ? this.adView.hasAd() : false;
            Logger.log("NATIVE_AD", this + "isAvailableAttachToWindow " + attacted);
            return attacted;
        }

        /**
         * Passes the width to the card, then refreshes the ad's bounds from the new layout size;
         * it returns false only when no card is rendered.
         */
        public boolean resize(int width) {
            Logger.log("NATIVE_AD", this + "resize width=" + width + " is null " + (this.adView == null));

            boolean resize = false;
            if(this.adView != null) {
                this.adView.onCountdownEnd(width);
                this.ad.setBounds(new Rect(0, 0, this.adView.getLayoutWidth(), this.adView.getLayoutHeight()));
                resize = true;
            }

            return resize;
        }
    }

    /**
     * Internal event contract between the ad, MediaViewHolder and the listener wrapper built in
     * setAdListener; it is package-private, so only code in this package can implement it.
     */
    interface AdCallback {

        void onError(AdError error);

        void onAdLoaded();

        void onAdClicked();

        void onAdImpression();

        void onAdMute();

        void onAdUnmute();

        void onVideoStart();

        void onVideoEnd();

        void onVideoProgress(int current, int total);
    }
}
