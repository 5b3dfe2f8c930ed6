package com.torrobex.sdk;

/**
 * Page events of the multi-offer pager, passed by SplashAdActivity to each MultiOfferFragment
 * registered through I2WAdEventDelegate.setOnPageEventListener.
 */
public interface PageEventListener {

    void onPageScrollStateChanged(int state);

    void onPageSelected(int page);

    void onActive();

    void onDeactive();

    /**
     * Returns true when the page consumed the back press.
     */
    boolean onBackPressed();

    /**
     * Returns true when the page consumed the close.
     */
    boolean onCloseAd();
}
