package com.torrobex.sdk;

/**
 * Result of an asynchronous stream ad request (AdCacheManager.loadAd). key is the request key the
 * request was made with, so a StreamAdController can drop results meant for another helper.
 */
public interface ADHelperListener {

    void onADLoaded(String key, Object ad, RequestInfo requestInfo);

    void onFailed(Object extra, int errorCode);
}
