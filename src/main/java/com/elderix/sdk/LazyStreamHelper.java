/*
 * Defers creating a fixed-position StreamHelper for a placement until it is first needed.
 * getStreamHelper builds and caches the helper on its first call. Every other method goes through
 * it, so any setter or getAd call triggers creation.
 */
package com.elderix.sdk;

import android.content.Context;
import android.view.View;

import com.torrobex.sdk.StreamHelper;

public class LazyStreamHelper {

    private Context                             context             = null;
    private String                              placement           = null;
    private StreamHelper                        streamHelper        = null;
    private StreamHelper.ADListener             adListener          = null;
    private StreamHelper.StreamHelperListener   streamHelperListener = null;

    public LazyStreamHelper(Context context,
                            String placement,
                            StreamHelper.ADListener adListener) {

        this.context    = context;
        this.placement  = placement;
        this.adListener = adListener;
    }

    /**
     * The first call creates the helper and registers adListener, and also registers
     * streamHelperListener when that is set. Later calls return the same instance.
     */
    public StreamHelper getStreamHelper() {

        if (streamHelper == null) {

            this.streamHelper = StreamHelper.getFixPositionStreamHelper(context, placement);
            this.streamHelper.setListener(adListener);

            if (streamHelperListener != null) {
                this.streamHelper.setListener(streamHelperListener);
            }
        }

        return streamHelper;
    }

    public void setVideoAutoRepeat(boolean repeatable) {
        getStreamHelper().setIsVideoAutoRepeat(repeatable);
    }
    
    public View getAd(int position) {
        return getStreamHelper().getAD(position);
    }

    /**
     * An int timeout binds to this overload and a long one to the overload below. For example,
     * getAd(3, 500) takes this path and getAd(3, 500L) takes the other.
     */
    public View getAd(int position, int timeoutTime) {
        return getStreamHelper().getAD(position, timeoutTime);
    }
     
    public View getAd(int position, boolean useCache) {
        return getStreamHelper().getAD(position, useCache);
    }
    
    public View getAd(int position, boolean useCache, long timeoutTime) {
        return getStreamHelper().getAD(position, useCache, timeoutTime);
    }

    public View getAd(int position, long timeoutTime) {
        return getStreamHelper().getAD(position, timeoutTime);
    }

    public View getAd(int adxId, int position, long timeoutTime) {
        return getStreamHelper().getAD(adxId, position, timeoutTime);
    }
}
