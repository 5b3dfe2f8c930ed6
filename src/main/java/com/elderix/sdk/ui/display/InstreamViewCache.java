/*
 * Caches InstreamADView instances in two pools of eight, one for video cards and one for all
 * others, and tracks which StreamHelper is active. obtainView reuses a pooled view matching the
 * token key and position, or creates and pools a new one, evicting the least used view when the
 * pool is full. Helpers are held by weak reference under their key. activate switches the active
 * key, tells the previous helper it is inactive when the event-type map registers that callback,
 * and resets pooled views. Stop, hide, visibility and destroy calls go to both pools by helper
 * key.
 */
package com.elderix.sdk.ui.display;

import android.content.Context;
import android.support.v4.view.ViewCompat;

import com.elderix.sdk.util.EventUtils;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdModelUtils;
import com.torrobex.sdk.InstreamADView;
import com.torrobex.sdk.StreamHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InstreamViewCache {

    /**
     * A list with a fixed capacity; adding to a full pool first evicts one view.
     */
    class ViewPool {
        private List<InstreamADView> views = null;
        private int capacity = 0;

        public ViewPool(int capacity) {
            this.capacity = capacity;
            views = new ArrayList<>(capacity);
        }

        /**
         * Picks the view with the smallest getLeastUsedTime, keeping the earlier one on ties, then
         * removes and destroys it.
         */
        private void evictLeastUsed() {

            if (views == null || views.size() == 0) {
                return ;
            }

            InstreamADView v1 = views.get(0);
            for (InstreamADView v2 : views) {
                if (v1.getLeastUsedTime() > v2.getLeastUsedTime()) {
                    v1 = v2;
                }
            }

            views.remove(v1);
            v1.destroy();
        }

        /**
         * Matches are collected first and removed afterwards, because removing inside the for-each
         * loop would throw ConcurrentModificationException.
         */
        public void destroyByKey(String key) {

            List<InstreamADView> toBeRemovedList = new ArrayList<>();

            for (InstreamADView v : views) {

                if (v == null) {
                    continue;
                }

                if (v.getKey().equals(key)) {
                    toBeRemovedList.add(v);
                }
            }

            for (InstreamADView v : toBeRemovedList) {
                v.destroy();
                views.remove(v);
            }
        }

        public void add(InstreamADView v) {

            if (views == null) {
                return ;
            }

            if (views.size() >= capacity) {
                evictLeastUsed();
            }

            views.add(v);
        }

        /**
         * Resets every view whose ADID differs from the kept view's. With a null argument the ADID
         * is -1, so all views whose ADID is not -1 are reset.
         */
        public void resetOthers(InstreamADView v) {

            int adid = -1;

            if (v != null) {
                adid = v.getADID();
            }

            for (InstreamADView v2 : views) {
                if (v2.getADID() != adid) {
                    v2.reset();
                }
            }
        }

        public void hideNotVisible(String key, int begin, int end) {

            for (InstreamADView v : views) {

                if (!v.isVisible(key, begin, end)) {
                    v.stop();
                    v.onHide();
                }
            }
        }

        public void stopByKey(String key) {
            for (InstreamADView v : views) {

                if (v.getKey().equals(key)) {
                    v.stop();
                    v.onHide();
                }
            }
        }

        /**
         * Returns null rather than an empty list when nothing matches, so callers check for null.
         */
        public List<InstreamADView> findVisible(String key, int begin, int end) {

            List<InstreamADView> visibleViews = null;

            for (int i = 0 ; i < views.size() ; i++) {

                InstreamADView v = views.get(i);
                if (v.isVisible(key, begin, end)) {

                    if (visibleViews == null) {
                        visibleViews = new ArrayList<>();
                    }

                    visibleViews.add(v);
                }
            }

            return visibleViews;
        }

        public boolean containsPageKey(String pageKey, int cardType) {
            return findByPageKey(pageKey, cardType) != null;
        }

        /**
         * Returns the first match in insertion order, or null.
         */
        public InstreamADView findByPageKey(String pageKey, int cardType) {

            for (InstreamADView v : views) {
                if (v.isMatchPageKey(pageKey, cardType)) {
                    return v;
                }
            }

            return null;
        }
    }

    private String activeKey = null;
    private ViewPool imagePool = null;
    private ViewPool videoPool = null;
    private Map<String, WeakReference<StreamHelper>> helperRefs = null;
    private Map<String, Set<String>> eventTypes = null;

    public InstreamViewCache(Map<String, Set<String>> eventTypes) {
        this.imagePool = new ViewPool(8);
        this.videoPool = new ViewPool(8);
        this.helperRefs = new HashMap<>();
        this.eventTypes = eventTypes;
    }

    public void setEventTypes(Map<String, Set<String>> eventTypes) {
        this.eventTypes = eventTypes;
    }

    /**
     * A later helper with the same key replaces the earlier entry; the weak reference means the
     * map does not keep the helper alive.
     */
    public void registerHelper(StreamHelper helper) {

        if (helper == null) {
            return;
        }

        helperRefs.put(helper.getKey(), new WeakReference<StreamHelper>(helper));
    }

    public void resetOthers(InstreamADView keepView) {
        imagePool.resetOthers(keepView);
        videoPool.resetOthers(keepView);
    }

    /**
     * Returns -2 when either pool holds a view matching the key, otherwise -1.
     */
    public int getAdState(String adTokenKey, int cardType) {

        boolean match =
        (videoPool.containsPageKey(adTokenKey, cardType) || imagePool.containsPageKey(adTokenKey, cardType));
        int adState = (match) ? -2 : -1;

        return adState;
    }

    /**
     * The video or image pool is chosen by card type. A matching pooled view is touched and
     * reused; a new one is initialised, marked as having no transient state, and pooled, which may
     * evict another view.
     */
    public InstreamADView obtainView(Context context, int slotType, String key, String adtokenKey, AdModel adData,
                                     StreamHelper.TransientProperties transientProperties, int pos, int hsize, boolean needSlotData) {

        ViewPool pool =
        (AdModelUtils.CardType.isVideo(adData.getCardType())) ? videoPool : imagePool;;

        InstreamADView view = pool.findByPageKey(adtokenKey, pos);

        if (view != null) {
            view.touch();
        } else {
            view = new InstreamADView(context);
            view.initProperties(slotType, key, adtokenKey, adData, transientProperties, hsize, needSlotData);
            ViewCompat.setHasTransientState(view, false);
            pool.add(view);
        }

        return view;
    }

    /**
     * Always returns a list, possibly empty, with image views before video views.
     */
    public List<InstreamADView> getVisibleViews(String key, int begin, int end) {

        List<InstreamADView> visibleImageViews = null;
        List<InstreamADView> visibleVideoViews = null;
        List<InstreamADView> visibleViews = new ArrayList<>();

        visibleImageViews = imagePool.findVisible(key, begin, end);
        if (visibleImageViews != null) {
            visibleViews.addAll(visibleImageViews);
        }

        visibleVideoViews = videoPool.findVisible(key, begin, end);
        if (visibleVideoViews != null) {
            visibleViews.addAll(visibleVideoViews);
        }

        return visibleViews;
    }

    public void stopViews(String key) {

        imagePool.stopByKey(key);
        videoPool.stopByKey(key);
    }

    public void hideNotVisible(String key, int begin, int end) {
        imagePool.hideNotVisible(key, begin, end);
        videoPool.hideNotVisible(key, begin, end);
    }

    /**
     * Entries whose helper has been collected are removed on lookup, and null is returned.
     */
    private StreamHelper getHelper(String key) {

        WeakReference<StreamHelper> ref = helperRefs.get(key);
        StreamHelper h = null;

        if (ref == null) {
            h = null;
        } else {
            if (ref.get() == null) {
                helperRefs.remove(key);
                h = null;
            } else {
                h = ref.get();
            }
        }

        return h;
    }

    public boolean isActive(StreamHelper helper) {
        return helper.getKey().equals(activeKey);
    }

    /**
     * When the key differs from activeKey, the previous helper gets inactive() only if the
     * event-type map lists that callback for this helper's class. All views are then reset through
     * resetOthers(null). The active key is set and checkIdle runs on every call.
     */
    public void activate(StreamHelper helper) {

        String key = helper.getKey();

        if (activeKey != key) {

            // inactive last active helper
            if (activeKey != null && EventUtils.hasCallback(eventTypes, helper.getClass(), EventUtils.HELPER_CALLBACKS, "inactive")) {

                StreamHelper h = getHelper(activeKey);
                if (h != null) {
                    h.inactive();
                }
            }

            resetOthers(null);
        }

        activeKey = key;
        helper.checkIdle();
    }

    /**
     * The helper's views are destroyed before its reference is dropped; exceptions, such as from a
     * null helper, are ignored.
     */
    public void unregister(StreamHelper helper) {

        try {
            String key = helper.getKey();
            destroyViews(key);
            helperRefs.remove(key);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Views are stopped and hidden before being destroyed and removed from both pools.
     */
    public void destroyViews(String helperKey) {
        try {
            stopViews(helperKey);
            imagePool.destroyByKey(helperKey);
            videoPool.destroyByKey(helperKey);
        } catch (Exception e) {
            // do nothing
        }
    }
}
