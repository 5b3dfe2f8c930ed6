package com.torrobex.sdk;

/**
 * What a multi-offer page asks of the activity that hosts it (SplashAdActivity).
 */
public interface I2WAdEventDelegate {

    int getActivePageIndex();

    void onCloseAd();

    void setOnPageEventListener(int pageIndex, PageEventListener listener);
}
