package com.torrobex.sdk;

import android.content.Context;

import com.elderix.sdk.model.AdModel;

/**
 * A page of a ViewPager that shows one content ad (ContentPagerController). It is an
 * InstreamADView keyed by the pager's session instead of a stream helper, and not pooled.
 */
public class ContentView extends InstreamADView {

    private boolean videoAutoRepeat = true;
    private boolean autoRepeatSet = false;

    public ContentView(Context context) {
        super(context);
    }

    /**
     * Applied to the properties handed to initProperties afterwards.
     */
    public void setIsVideoAutoRepeat(boolean videoAutoRepeat) {
        this.videoAutoRepeat = videoAutoRepeat;
        this.autoRepeatSet = true;
    }

    public void initProperties(String placement, String sessionId, AdModel adModel,
                               StreamHelper.TransientProperties properties, int width, boolean autoPlay) {
        if (this.autoRepeatSet) {
            properties.setIsVideoAutoRepeat(this.videoAutoRepeat);
        }
        this.initProperties(properties.getPlace(), sessionId, placement, adModel, properties, width, autoPlay);
    }
}
