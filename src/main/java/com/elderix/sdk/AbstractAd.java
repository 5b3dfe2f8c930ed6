/*
 * Holds the state of one ad instance and sends its tracking events. Subclasses fill in the model,
 * request id, index and view controller. The protected track methods route each playback or
 * interaction event through a single dispatch step into the shared AdManager2 store. Each event
 * type is recorded in firedEvents, so a repeat of the same type is flagged as not first and is
 * only marked for sending when the model says that event is repeatable. The static factories turn
 * status codes into AdError objects with readable messages, and the model-backed queries return
 * false, 0 or null while no model is set.
 */
package com.elderix.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.cache.TrackingEvent;
import com.elderix.sdk.tracking.AdEventType;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.card.CardType;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.ui.view.card.AdBaseView;
import com.torrobex.sdk.AdError;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * onPrepare and onRelease are empty hooks here, so any setup or teardown is up to subclasses.
 */
public abstract class AbstractAd {

    protected Context context = null;
    /**
     * isCached, trackPlayback and every tracked event use this store without a null check, so it
     * must be assigned before any of them is called.
     */
    protected AdManager2 adStore = null;

    protected AdModel adModel = null;

    protected String requestId = null;
    protected String contentId = null;
    protected String trackingUrl = null;
    protected String fallbackUrl = null;
    /**
     * Starts at 1 and is copied into every tracking payload and playback report.
     */
    protected int adIndex = 1;
    protected Rect visibleRect = new Rect();

    /**
     * Event types fired at least once; this class only adds to it, so a type stays marked as fired
     * for the life of the instance.
     */
    protected Set<AdEventType> firedEvents = new HashSet<AdEventType>();

    protected WeakReference<View> viewRef = null;
    protected String key = "";

    protected AdBaseView viewController = null;

    protected boolean isActive = false;
    protected boolean isShown = false;
    protected boolean isMuted = false;
    protected boolean isCompleted = false;

    protected int errorCount = 0;

    /**
     * Process id captured when the object is created; it appears at the front of toString.
     */
    protected int pid = android.os.Process.myPid();

    protected void onPrepare() {}

    protected void onRelease() {}

    @Override
    public String toString() {
        // Builds a one-line debug dump of the ad's state and ends it with "=> " as a separator
        // before any text that follows.
        StringBuilder builder = new StringBuilder();
        builder.append("pid[").append(pid).append("]");
        builder.append("").append(Thread.currentThread().getId()).append("]");
        builder.append("Key[").append(key).append("]");
        builder.append("").append(getDuration()).append("]");

        builder.append("").append(isCached()).append("]");
        builder.append("").append(trackingUrl).append("]");
        builder.append("").append(isActive).append("]");
        builder.append("").append(isShown).append("]");
        builder.append("").append(errorCount).append("]");

        builder.append("").append(requestId).append("]");
        builder.append("").append(isCompleted).append("]");
        builder.append("").append(context == null).append("]");
        builder.append("").append(isMuted).append("]");

        builder.append("=> ");
        return builder.toString();
    }

    /**
     * Known AdError codes map to themselves with a matching message, and any other value becomes
     * NO_FILL. Example: createAdError(null, AdError.SERVER_ERROR, true) returns SERVER_ERROR with
     * "Request Test AD(), Server Error".
     */
    public static AdError createAdError(String placementKey, int error, boolean isTestMode) {
        int adErrCode;
        String adErrString;
        String testString = "";

        // A null key is replaced so the message prints "AD()" rather than "AD(null)".
        if (placementKey == null) {
            placementKey = "";
        }

        // The trailing space lets the prefix join the next word, giving "Test AD".
        if (isTestMode) {
            testString = "Test ";
        }

        switch (error) {
        case AdError.NETWORK_ERROR:
            adErrCode = AdError.NETWORK_ERROR;
            adErrString = String.format("Request %sAD(%s), Network Error", testString, placementKey);
            break;
        case AdError.SERVER_ERROR:
            adErrCode = AdError.SERVER_ERROR;
            adErrString = String.format("Request %sAD(%s), Server Error", testString, placementKey);
            break;
        case AdError.AD_NOT_SERVING:
            adErrCode = AdError.AD_NOT_SERVING;
            adErrString = String.format("Request %sAD(%s), Ad Not Serving Error", testString, placementKey);
            break;
        case AdError.INTERNAL_ERROR:
            adErrCode = AdError.INTERNAL_ERROR;
            adErrString = String.format("Request %sAD(%s), Internal Error", testString, placementKey);
            break;
        case AdError.SDK_NOT_READY:
            adErrCode = AdError.SDK_NOT_READY;
            adErrString = String.format("Request %sAD(%s), SDK Init Not Ready Error", testString, placementKey);
            break;
        case AdError.SDK_HIBERNATE:
            adErrCode = AdError.SDK_HIBERNATE;
            adErrString = String.format("Request %sAD(%s), SDK hibernate", testString, placementKey);
            break;
        case AdError.STORAGE_NOT_ENOUGH:
            adErrCode = AdError.STORAGE_NOT_ENOUGH;
            adErrString = String.format("Request %sAD(%s), storage space not enough", testString, placementKey);
            break;
        case AdError.CONTEXT_NULL:
            adErrCode = AdError.CONTEXT_NULL;
            adErrString = String.format("Request %sAD(%s), context is null", testString, placementKey);
            break;
        default:
            adErrCode = AdError.NO_FILL;
            adErrString = String.format("Request %sAD(%s), No Fill Error", testString, placementKey);
            break;
        }

        return new AdError(adErrCode, adErrString);
    }

    /**
     * Takes plain numeric status codes rather than AdError constants and adds the given time to
     * the message. Codes 4, 5 and 12 all become SDK_NOT_READY, and unknown codes become NO_FILL.
     * Example: ("p1", 13, 250, false) gives STORAGE_NOT_ENOUGH with "Request AD(p1)(250), storage
     * space not enough".
     */
    public static AdError createAdErrorWithTime(String placementKey, int error, long sdkReturnTime, boolean isTestMode) {

        int adErrCode;
        String adErrString;
        String testString = "";

        if (placementKey == null) {
            placementKey = "";
        }

        if (isTestMode) {
            testString = "Test ";
        }

        switch (error) {
        // Only the timeout message places the time in a sentence; every other branch puts it in
        // parentheses after the key.
        case 9:
            adErrCode = AdError.TIMEOUT;
            adErrString = String.format("Request %sAD(%s), timeout for %d milliseconds", testString, placementKey, sdkReturnTime);
            break;
        case 10:
            adErrCode = AdError.NETWORK_ERROR;
            adErrString = String.format("Request %sAD(%s)(%d), Network Error", testString, placementKey, sdkReturnTime);
            break;
        case 11:
            adErrCode = AdError.AD_NOT_SERVING;
            adErrString = String.format("Request %sAD(%s)(%d), Ad Not Serving Error", testString, placementKey, sdkReturnTime);
            break;
        case 6:
            adErrCode = AdError.INVALID_PLACEMENT;
            adErrString = String.format("Request %sAD(%s)(%d), invalid placement", testString, placementKey, sdkReturnTime);
            break;
        case 15:
            adErrCode = AdError.INTERNAL_ERROR;
            adErrString = String.format("Request %sAD(%s)(%d), internal error", testString, placementKey, sdkReturnTime);
            break;
        case 4:
        case 5:
        case 12:
            adErrCode = AdError.SDK_NOT_READY;
            adErrString = String.format("Request %sAD(%s)(%d), SDK Init Not Ready Error", testString, placementKey, sdkReturnTime);
            break;
        case 8:
            adErrCode = AdError.SDK_HIBERNATE;
            adErrString = String.format("Request %sAD(%s)(%d), SDK hibernate", testString, placementKey, sdkReturnTime);
            break;
        case 13:
            adErrCode = AdError.STORAGE_NOT_ENOUGH;
            adErrString = String.format("Request %sAD(%s)(%d), storage space not enough", testString, placementKey, sdkReturnTime);
            break;
        default:
            adErrCode = AdError.NO_FILL;
            adErrString = String.format("Request %sAD(%s)(%d), No Fill Error", testString, placementKey, sdkReturnTime);
            break;
        }

        return new AdError(adErrCode, adErrString);
    }

    /**
     * The cache is looked up by both the request id and the model key, so the same content cached
     * under another request counts as not cached.
     */
    public boolean isCached() {
        if (adModel == null) {
            return false;
        }

        String cacheKey = adModel.getKey();
        return adStore.isContentCached(requestId, cacheKey);
    }

    public String getContentKey() {
        return adModel == null ? null : adModel.getKey();
    }

    public String getRequestId() {
        return requestId;
    }

    public AdModel getAdModel() {
        return adModel;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public int getAdIndex() {
        return adIndex;
    }

    /**
     * The model's size lookup takes the context, so both must be present; otherwise it logs and
     * returns 0.
     */
    public long getTotalFileSize() {

        if (adModel == null) {
            Logger.debug("", "getTotalFileSize data is null");
            return 0;
        }

        if (context == null) {
            Logger.debug("", "getTotalFileSize context is null");
            return 0;
        }

        return adModel.getTotalFileSize(context);
    }

    public boolean isInteractive() {
        return adModel == null ? false : CardType.isInteractive(adModel.getCardType());
    }

    public int getDuration() {
        return adModel != null ? adModel.getDuration() : 0;
    }

    /**
     * Looks up the CLICK trigger under the "*" key and returns its URL, or null when there is no
     * model or no such trigger.
     */
    public String getClickThroughUrl() {
        String clickUrl = null;

        if (adModel != null) {
            TriggerResponse clickAction = adModel.getTriggerResponse("*", AdEventType.CLICK);
            if (clickAction != null) {
                clickUrl = clickAction.getUrl();
            }
        }

        return clickUrl;
    }

    /**
     * Goes straight to the store and skips firedEvents, so every call is reported, even with the
     * same percentage.
     */
    protected void trackPlayback(int percent, long elapsed) {
        adStore.reportEvent(trackingUrl, requestId, adIndex, percent, elapsed);
    }

    /**
     * A URL passed to a track method replaces trackingUrl and stays in place for later events that
     * take none. For example, trackStart after trackImpression(u) also reports against u.
     */
    protected boolean trackImpression(String url) {
        trackingUrl = url;
        return fireEvent(AdEventType.IMPRESSION);
    }

    /**
     * CLICK_TRACKING fires first and its result is discarded; only the CLICK result is returned.
     */
    protected boolean trackClick(String url) {
        trackingUrl = url;
        fireEvent(AdEventType.CLICK_TRACKING);
        return fireEvent(AdEventType.CLICK);
    }

    protected boolean trackMute(String url) {
        trackingUrl = url;

        return fireEvent(AdEventType.MUTE);
    }

    protected boolean trackUnmute(String url) {
        trackingUrl = url;
        return fireEvent(AdEventType.UNMUTE);
    }

    protected boolean trackStart() {
        return fireEvent(AdEventType.START);
    }

    protected boolean trackReplay(String url) {
        trackingUrl = url;
        return fireEvent(AdEventType.REPLAY);
    }

    protected boolean trackRewind() {
        return fireEvent(AdEventType.REWIND);
    }

    protected boolean trackFirstQuartile() {
        return fireEvent(AdEventType.FIRST_QUARTILE);
    }

    protected boolean trackMidpoint() {
        return fireEvent(AdEventType.MIDPOINT);
    }

    protected boolean trackThirdQuartile() {
        return fireEvent(AdEventType.THIRD_QUARTILE);
    }

    protected boolean trackComplete() {
        return fireEvent(AdEventType.COMPLETE);
    }

    /**
     * This is the only path that passes a URL list; all other events go through fireEvent with a
     * null list and an empty key.
     */
    protected boolean trackProgress(List<String> progressUrls) {
        return dispatchEvent("", AdEventType.PROGRESS, adIndex, progressUrls);
    }

    protected boolean trackPause() {
        return fireEvent(AdEventType.PAUSE);
    }

    protected boolean trackResume() {
        return fireEvent(AdEventType.RESUME);
    }

    /**
     * fireEvent, fireEventAt and fireEventWithKey only fill in defaults (the current adIndex and
     * an empty key) before dispatchEvent.
     */
    private boolean fireEvent(AdEventType event) {
        return fireEventAt(event, adIndex);
    }

    private boolean fireEventAt(AdEventType event, int index) {
        return fireEventWithKey("", event, index);
    }

    private boolean fireEventWithKey(String key, AdEventType event, int index) {
        return dispatchEvent(key, event, index, null);
    }

    /**
     * Marks the event type as fired on its first call and builds the payload for the store.
     * Example: two IMPRESSION calls give firstFire true and shouldSend true, then firstFire false
     * and shouldSend equal to adModel.isRepeatable(IMPRESSION).
     */
    private boolean dispatchEvent(String key, AdEventType event, int index, List<String> progressUrls) {
        boolean isCommit = false;

        if (!firedEvents.contains(event)) {
            isCommit = true;
        }

        if (isCommit) {
            firedEvents.add(event);
        }

        TrackingEvent.TrackingPayload data = new TrackingEvent.TrackingPayload();

        data.adModel = adModel;
        data.index = adIndex;
        data.requestId = requestId;
        // False when no view controller is attached.
        data.muted = viewController != null ? viewController.canShow() : false;
        data.key = key;
        data.trackingUrl = trackingUrl;
        data.firstFire = isCommit;
        // Because of the short-circuit, the model is only read on a repeat fire, so a model must
        // be set by the time any event type fires a second time.
        data.shouldSend = isCommit || adModel.isRepeatable(event);
        data.event = event;
        data.progressUrls = progressUrls;

        // The payload is passed to the store even when shouldSend is false; the return value tells
        // the caller whether it was meant to be sent.
        adStore.track(trackingUrl, data);
        return data.shouldSend;
    }
}
