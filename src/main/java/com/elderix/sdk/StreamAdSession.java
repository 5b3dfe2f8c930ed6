/*
 * Holds one ad shown inside a stream container. start records the placement, content id, model and
 * transient properties, then builds the card view once and attaches it to the container at the
 * given position. View events come back through viewListener, which keeps the latest token and
 * turns each event into a tracking payload sent through AdManager2. pause, resume and the setters
 * forward to the view. release detaches and destroys the view, empties the container and clears
 * context, after which start and tracking do nothing. lastUpdateTime, isAtPosition and isInRange
 * expose when and where the session was last started.
 */
package com.elderix.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.cache.TrackingEvent;
import com.elderix.sdk.tracking.AdEventType;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdModelUtils;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.ui.view.card.AdBaseView;
import com.elderix.sdk.ui.view.card.AdViewEvents;
import com.elderix.sdk.ui.view.card.AdViewFactory;
import com.torrobex.sdk.StreamHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StreamAdSession {

    private RelativeLayout adContainer = null;

    private String placement = null;
    private String contentId = null;
    private String adId = null;
    private long lastUpdateTime = 0;
    private AdModel adModel = null;
    private StreamHelper.TransientProperties transientProperties = null;

    private Context context = null;

    private AdBaseView adView = null;

    /**
     * Latest token from a view event, seeded from the transient properties in start; every payload
     * carries it.
     */
    private String token = null;

    private boolean autoRepeat = true;

    /**
     * Event types already fired once in this session; trackEvent uses it to decide firstFire.
     */
    private Set<AdEventType> firedEvents = new HashSet<AdEventType>();

    /**
     * Only the impression, click, mute, unmute, replay and VAST callbacks produce tracking; the
     * rest are ignored.
     */
    private AdViewEvents.Listener viewListener = new AdViewEvents.Listener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onClick(final String token) {
            // A click is tracked as CLICK_TRACKING then CLICK, each with its own first-fire state.
            StreamAdSession.this.token = token;
            trackEvent(AdEventType.CLICK_TRACKING);
            trackEvent(AdEventType.CLICK);
        }

        @Override
        public void onMute(final String token) {
            StreamAdSession.this.token = token;
            trackEvent(AdEventType.MUTE);
        }

        @Override
        public void onUnmute(final String token) {
            StreamAdSession.this.token = token;
            trackEvent(AdEventType.UNMUTE);
        }

        @Override
        public void onReplay(final String token) {
            StreamAdSession.this.token = token;
            trackEvent(AdEventType.REPLAY);
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onImpression(final String token) {
            StreamAdSession.this.token = token;
            trackEvent(AdEventType.IMPRESSION);
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoEnd() {
        }

        @Override
        public void onVideoProgress(final int currentPosition, final int duration) {
        }

        @Override
        public void onVastVideoStart() {
            trackEvent(AdEventType.START);
        }

        @Override
        public void onVastVideoFirstQuartile() {
            trackEvent(AdEventType.FIRST_QUARTILE);
        }

        @Override
        public void onVastVideoMidpoint() {
            trackEvent(AdEventType.MIDPOINT);
        }

        @Override
        public void onVastVideoThirdQuartile() {
            trackEvent(AdEventType.THIRD_QUARTILE);
        }

        @Override
        public void onVastVideoComplete() {
            trackEvent(AdEventType.COMPLETE);
        }

        @Override
        public void onVastRewind() {
            trackEvent(AdEventType.REWIND);
        }

        @Override
        public void onVastVideoProgress(List<String> trackingUrls) {
            trackEvent(AdEventType.PROGRESS, trackingUrls);
        }

        @Override
        public void onVastVideoPause() {
            trackEvent(AdEventType.PAUSE);
        }

        @Override
        public void onVastVideoResume() {
            trackEvent(AdEventType.RESUME);
        }
    };

    public StreamAdSession(
        final Context context,
        final RelativeLayout adContainer) {

        this.context = context;
        this.adContainer = adContainer;
    }

    /**
     * pause and resume toggle auto-play and call hide or show only when isLoaded is false.
     */
    public void pause() {
        if (adView != null) {
            adView.setAutoPlay(false);
            if (!adView.isLoaded()) {
                adView.hide();
            }
        }
    }

    public void resume() {
        if (adView != null) {
            adView.setAutoPlay(true);
            if (!adView.isLoaded()) {
                adView.show();
            }
        }
    }

    /**
     * Does nothing once release has cleared context. transientProperties must be non-null because
     * its token is read directly. The view is built only on the first call, so later calls update
     * the fields and timestamp but keep the existing view at its first position.
     */
    public void start(
        final String placement,
        final String contentId,
        final Object adModel,
        final StreamHelper.TransientProperties transientProperties,
        final int position,
        final boolean onTop) {

        if (context == null) {
            return;
        }

        this.placement = placement;
        this.contentId = contentId;
        // adModel arrives as Object and is cast here; a value that is not an AdModel throws
        // ClassCastException.
        this.adModel = (AdModel)adModel;
        this.transientProperties = transientProperties;
        this.token = transientProperties.getToken();

        lastUpdateTime = System.currentTimeMillis();

        if (adView == null) {
            // adId stays null when the store has no config for this placement.
            final Placement placementModel = AdManager2.getInstance(context).getPlacement(this.placement);
            if (placementModel != null) {
                adId = placementModel.getId();
            }

            adView = AdViewFactory
                .forCardType(this.adModel.getCardType())
                .create(context, AdType.STREAM, this.adModel, viewListener);

            adView.setImpressionId(this.placement);
            adView.setLabel(adId);
            adView.setPlacement(this.transientProperties.getToken());
            adView.onFocusChanged(this.transientProperties.isEngaged());
            adView.onSoundChanged(this.autoRepeat);
            // position and onTop are passed through to attachWithIndex before relayoutViews runs.
            adView.attachWithIndex(this.adContainer, position, onTop);

            adView.relayoutViews();
        }
    }

    private boolean trackEvent(final AdEventType eventType) {

        return trackEvent(eventType, null);
    }

    /**
     * Returns whether the event is sent. The first firing of an event type is always sent; repeats
     * are sent only if the model marks that type repeatable. Example: a second MUTE gives
     * firstFire false and shouldSend equal to adModel.isRepeatable(MUTE).
     */
    private boolean trackEvent(final AdEventType eventType, final List<String> trackingUrls) {

        // Before start or after release, nothing is tracked and false is returned.
        if (context == null || adModel == null) {
            return false;
        }

        final boolean isServerTrigger = !firedEvents.contains(eventType);
        if (isServerTrigger) {
            firedEvents.add(eventType);
        }

        final TrackingEvent.TrackingPayload payload = new TrackingEvent.TrackingPayload();
        payload.adModel = adModel;
        payload.category = 1;
        payload.placement = placement;
        // The tracking flag comes from the view when one exists, false otherwise.
        payload.trackingFlag = (adView != null)? adView.getTrackingFlag() : false;
        payload.scope = "*";
        payload.token = token;
        payload.firstFire = isServerTrigger;
        payload.shouldSend = isServerTrigger || adModel.isRepeatable(eventType);
        payload.event = eventType;
        payload.trackingUrls = trackingUrls;

        // track is called for every event, including ones with shouldSend false, so the send
        // decision travels in the payload.
        AdManager2.getInstance(context).track(transientProperties.getKey(), payload);

        return payload.shouldSend;
    }

    public int getDuration() {

        return (adModel != null)? adModel.getDuration() : 0;
    }

    public StreamHelper.TransientProperties getTransientProperties() {

        return transientProperties;
    }

    public long getLastUpdateTime() {

        return lastUpdateTime;
    }

    public void refreshTime() {

        lastUpdateTime = System.currentTimeMillis();
    }

    public String getContentId() {

        return contentId;
    }

    /**
     * Requires start to have set transientProperties; a null contentId argument throws.
     */
    public boolean isAtPosition(final String contentId, final int position) {

        return contentId.equals(this.contentId)
                && position == transientProperties.getPosition();
    }

    /**
     * Both bounds are inclusive: with min 3 and max 7, positions 3 through 7 match.
     */
    public boolean isInRange(final String contentId, final int min, final int max) {

        return contentId.equals(this.contentId)
                && transientProperties.getPosition() >= min
                && transientProperties.getPosition() <= max;
    }

    /**
     * The view is detached before it is destroyed. The container is emptied with any exception
     * ignored, and context is cleared only while it is still set.
     */
    public void release() {
        if (adView != null) {
            adView.detach();
            adView.destroy();
        }

        if (context != null) {
            try {
                if (adContainer != null) {
                    adContainer.removeAllViews();
                }
            } catch (final Exception e) {
            }

            context = null;
        }
    }

    /**
     * setVolume, setBackground and setOpacity forward their argument to onLayoutSize,
     * onDrawableSet and onTouchEffect on the view, and do nothing before start.
     */
    public void setVolume(final int source) {
        if (adView != null) {
            adView.onLayoutSize(source);
        }
    }

    public void setBackground(final Drawable drawable) {
        if (adView != null) {
            adView.onDrawableSet(drawable);
        }
    }

    public void setOpacity(final int opacity) {
        if (adView != null) {
            adView.onTouchEffect(opacity);
        }
    }

    public boolean isVideoAd() {

        // False without a model; otherwise decided by the model's card type.
        return (adModel != null)? AdModelUtils.CardType.isVideo(adModel.getCardType()) : false;
    }

    public boolean isPlaying() {
        // Reports the view's hasAd, and false before start.
        return (adView != null)? adView.hasAd() : false;
    }

    /**
     * Stored so a view built later by start receives it, and forwarded to any existing view.
     */
    public void setAutoRepeat(final boolean autoRepeat) {

        this.autoRepeat = autoRepeat;

        if (adView != null) {
            adView.onSoundChanged(this.autoRepeat);
        }
    }
}
