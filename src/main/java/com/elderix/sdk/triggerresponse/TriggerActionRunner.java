/*
 * Bridges a trigger response to the SDK core: context, config and HTTP dispatcher are read from
 * core on each call. The runner is its own URL callback, so the opened URL lands in openedUrl.
 * finish logs the source values and the opened URL once; setSource must be called before finish
 * for the source to appear.
 */
package com.elderix.sdk.triggerresponse;

import android.content.Context;

import com.elderix.sdk.cache.AdCore;
import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.net.HttpDispatcher;
import com.elderix.sdk.util.Logger;

/**
 * The TriggerContext the SDK core gives a trigger response when an ad event is handled
 * (AdEventHandler). It remembers the event's source and the URL the response opened.
 */
public class TriggerActionRunner implements TriggerContext, TriggerResponse.OpenUrlCallback {
    private final AdCore core;
    private TriggerSource source = null;
    private String openedUrl = null;
    private boolean finished = false;

    public TriggerActionRunner(AdCore core) {
        this.core = core;
    }

    public void setSource(TriggerSource source) {
        this.source = source;
    }

    @Override
    public Context getContext() {
        return core.getContext();
    }

    @Override
    public AdConfig getConfig() {
        // Null when the core has no ad manager.
        return core.getAdManager() != null ? core.getAdManager().getConfig() : null;
    }

    @Override
    public TriggerResponse.OpenUrlCallback getCallback() {
        return this;
    }

    @Override
    public HttpDispatcher getHttpDispatcher() {
        return core.getHttpDispatcher();
    }

    @Override
    public void onUrlOpened(String url) {
        openedUrl = url;
    }

    @Override
    public void finish() {
        // Later calls to finish do nothing, so the log line appears at most once.
        if (!finished) {
            finished = true;
            Logger.log("trigger finished, source %s, opened [%s]",
                    source != null ? source.getValues() : null, openedUrl);
        }
    }
}
