package com.torrobex.sdk;

import android.graphics.Rect;

/**
 * An ad as the host sees it in listener callbacks. InterstitialAd and StreamAdController.StreamAd
 * answer these from their own ad model.
 */
public abstract class Ad {

    public abstract int getAdId();

    public abstract String getCampaignId();

    public abstract String getPlacement();

    /**
     * Position of the ad among the ads of its placement, starting at 1.
     */
    public abstract int getPlace();

    public abstract String getToken();

    public abstract String getEngageUrl();

    public abstract boolean hasVideoContent();

    public abstract long getTotalFileSize();

    public abstract void setSize(Rect size);

    public abstract Rect getSize();

    public abstract boolean isValid();
}
