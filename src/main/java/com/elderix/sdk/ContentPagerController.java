/*
 * Supplies content views to a ViewPager by page index and starts and stops them as pages change.
 * createView builds one ContentView per index on first request, loading a campaign through the
 * shared cache manager and keeping the view in a slot map, so later calls for that index return
 * the same view. Each load outcome is reported to AdManager2. onPageSelected stops the previous
 * page, showCurrent starts the current one, and each slot's started flag keeps start and stop from
 * running twice.
 */
package com.elderix.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.elderix.sdk.cache.AdCacheManager;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.model.AdModel;
import com.torrobex.sdk.ContentView;
import com.torrobex.sdk.StreamHelper;

import java.lang.reflect.Method;

public class ContentPagerController implements ViewPager.OnPageChangeListener {
    private Context context = null;
    private SparseArray<ContentSlot> slots = null;

    private String sessionId = null;
    private String placementKey = null;
    private int placementType = 0;
    /**
     * Stays -1 until the first onPageSelected, so showCurrent and hideAndReload look up index -1
     * until then.
     */
    private int currentPage = -1;
    private AdCacheManager contentLoader = null;

    /**
     * This flag is only applied to a view when supportsAutoRepeat was detected.
     */
    private boolean autoRepeat = true;
    /**
     * Set once the reflection probe has run, so the first view's class decides supportsAutoRepeat
     * for all later views.
     */
    private boolean repeatChecked = false;
    private boolean supportsAutoRepeat = false;

    /**
     * Created once per controller, so every page loads its campaign under the same request id, of
     * the form "<prefix>_<placementKey>_1".
     */
    private String requestPrefix = "";

    class ContentSlot {
        public ContentView view;
        /**
         * True between startView and stopView for this slot.
         */
        public boolean started;
        public boolean autoRepeat;
        public StreamHelper.TransientProperties properties = null;
        public int slotIndex;

        public ContentSlot(ContentView adView, StreamHelper.TransientProperties properties, int index) {
            this.view = adView;
            this.properties = properties;
            this.slotIndex = index;
            this.autoRepeat = false;
        }

        /**
         * Nulls the view after destroying it, so repeated calls do nothing.
         */
        public void release() {
            if (view != null) {
                view.destroy();
                view = null;
            }
        }
    }

    public ContentPagerController(Context ctx, String placementKey) {
        initialize(ctx, placementKey);
    }

    public synchronized void destroyAll() {
        // SparseArray keys are sparse page indexes, so it iterates by position and maps each
        // position back to its key with keyAt.
        for (int i = 0; i < slots.size(); i++) {
            int key = slots.keyAt(i);

            if (slots.get(key) != null) {
                slots.get(key).release();
            }
        }
    }

    public void clearCache() {
        AdManager2.getInstance(context).clearPlacementCache(placementKey);
    }

    private void initialize(Context ctx, String placementKey) {
        this.context = ctx;
        this.placementKey = placementKey;
        slots = new SparseArray<ContentSlot>();
        // The placement type is fixed at 1 here and is used for every load and report.
        placementType = 1;

        contentLoader = AdManager2.getInstance(context).getCacheManager();
        // The session id is the placement key plus the creation time in milliseconds,
        // "p1_<millis>".
        sessionId = this.placementKey + "_" + String.valueOf(System.currentTimeMillis());
        requestPrefix = AdManager2.getInstance(context).createRequestId();
    }

    private void loadContent() {
        String reqId = requestPrefix + "_" + placementKey + "_" + placementType;
        // Asks the cache manager to preload one item for this placement.
        contentLoader.preload(new String[]{placementKey}, new int[]{1});
    }

    public synchronized View getView(int index) {
        // Integer.MIN_VALUE is the offset passed to the view, with autoplay on.
        return createView(index, Integer.MIN_VALUE, true);
    }

    public synchronized View getViewAutoPlay(int index, boolean autoPlay) {
        return createView(index, Integer.MIN_VALUE, autoPlay);
    }

    /**
     * A view is built only once a campaign loads. When AdManager2 is disabled it returns null with
     * no report. A blocked placement reports status 3, a successful load reports 1, and a miss
     * reports the status that loadCampaign left in loadStatus. No slot is stored on failure, so
     * the next call for that index tries again. Any exception is logged and yields null.
     */
    public synchronized View createView(int index, int offset, boolean autoPlay) {
        ContentView adView = null;
        try{
            // Taken before any loading, so every report for this call carries the same start
            // timestamp.
            long sdkReturnTime = SystemClock.elapsedRealtime();

            ContentSlot slot = slots.get(index);

            if (slot != null) {
                adView = slot.view;
            } else {
                AdManager2 ads = AdManager2.getInstance(context);
                String tempRequestId = ads.createRequestId();

                if (!ads.isDisabled()) {
                    if (ads.isPlacementBlocked(placementKey)) {
                        ads.reportEvent(tempRequestId, placementKey, placementType, 3, sdkReturnTime);
                    } else {
                        String adRequestId = requestPrefix + "_" + placementKey + "_" + placementType;
                        AdCacheManager.LoadStatus loadStatus = new AdCacheManager.LoadStatus();
                        AdModel data = contentLoader.loadCampaign(adRequestId, placementKey, placementType, null, loadStatus);
                        if (data != null) {
                            ads.reportEvent(tempRequestId, placementKey, placementType, 1, sdkReturnTime);
                            adView = new ContentView(context);
                            // The probe must run before supportsAutoRepeat is read just below.
                            detectAutoRepeat(adView);
                            StreamHelper.TransientProperties properties = new StreamHelper.TransientProperties(placementKey, sessionId, tempRequestId, index, placementType);

                            if (supportsAutoRepeat) {
                                adView.setIsVideoAutoRepeat(autoRepeat);
                            }

                            adView.initProperties(placementKey, sessionId, data, properties, offset, autoPlay);
                            slots.put(index, new ContentSlot(adView, properties, index));
                        } else {
                            ads.reportEvent(tempRequestId, placementKey, placementType, loadStatus.status, sdkReturnTime);
                        }
                    }
                }
            }

        }catch(Exception e){
            Logger.error(e);
            adView = null;
        }
        return adView;
    }

    // Older ContentView builds may lack setIsVideoAutoRepeat, so probe for it once by reflection
    private void detectAutoRepeat(ContentView adView) {
        // getMethods returns public methods, including inherited ones, so a public setter declared
        // on a superclass also counts.
        if (!repeatChecked) {
            Method[] methods = adView.getClass().getMethods();
            for (Method m : methods) {
                if (m.getName().equals("setIsVideoAutoRepeat")) {
                    supportsAutoRepeat = true;
                    break;
                }
            }

            repeatChecked = true;
        }
    }

    public void showCurrent() {
        startView(currentPage);
    }

    /**
     * Stops the current page and then preloads for the placement; existing slots and their views
     * are kept.
     */
    public void hideAndReload() {
        stopView(currentPage);
        loadContent();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Only stops the previous page; starting the newly selected page is left to showCurrent.
     * Reselecting the same index also stops it.
     */
    @Override
    public void onPageSelected(int index) {
        if (currentPage != -1) {
            stopView(currentPage);
        }

        currentPage = index;
    }

    public void setAutoRepeat(boolean isAutoRepeat) {
        autoRepeat = isAutoRepeat;
    }

    /**
     * Does nothing when the index has no slot or its view has already started.
     */
    private synchronized void startView(int index) {
        ContentSlot view = slots.get(index);

        if (view != null) {
            if (!view.started) {
                view.view.start();
                view.view.onShow();
                view.started = true;
            }
        }
    }

    private synchronized void stopView(int index) {
        ContentSlot view = slots.get(index);

        if (view != null) {
            if (view.started) {
                view.view.stop();
                view.view.onHide();
                view.started = false;
            }
        }
    }
}
