package com.elderix.sdk.triggerresponse;

import android.content.Context;

import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.net.HttpDispatcher;

/**
 * What a trigger response handler runs against: where to open URLs, how to send tracking
 * requests, and whom to tell when it is done.
 */
public interface TriggerContext {
    Context getContext();

    /**
     * Decides whether web URLs open in the in-app web view.
     */
    AdConfig getConfig();

    /**
     * Told the URL that was finally opened; may be null.
     */
    TriggerResponse.OpenUrlCallback getCallback();

    HttpDispatcher getHttpDispatcher();

    /**
     * Ends the trigger once its URL was opened.
     */
    void finish();
}
