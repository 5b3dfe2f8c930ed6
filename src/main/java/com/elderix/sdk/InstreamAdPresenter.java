/*
 * Renders one ad card for a stream slot inside a RelativeLayout supplied by the host, and reports
 * that card's tracking events. The constructor captures the context, the container and the
 * manager's property map. show() then builds the card view through AdViewFactory, configures it
 * from the TransientProperties and attaches it. After that, the pause, resume, visibility and
 * setter methods forward to the view, and they do nothing while it is null. Callbacks from the
 * view arrive through viewListener, which records the latest token and hands each event to
 * fireEvent. There the firedEvents set decides whether the payload is marked first and sendable
 * before AdManager2 tracks it. release() detaches and destroys the view, empties the container and
 * clears the context, so any later show() does nothing.
 */
package com.elderix.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.cache.TrackingEvent;
import com.elderix.sdk.tracking.AdEventType;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.model.card.CardType;
import com.elderix.sdk.ui.view.card.AdBaseView;
import com.elderix.sdk.ui.view.card.AdViewEvents;
import com.elderix.sdk.ui.view.card.AdViewFactory;
import com.elderix.sdk.util.EventUtils;
import com.torrobex.sdk.StreamHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InstreamAdPresenter {

    private String                          adKey                   = null;
    private String                          tag                     = null;
    private String                          adId                    = null;
    private long                            startTimeMillis         = 0;
    private int                             position                = 0;
    private AdModel                         ad                      = null;
    private StreamHelper.TransientProperties transientProperties    = null;
    private Context                         context                 = null;
    private RelativeLayout                  container               = null;
    private AdBaseView                      view                    = null;
    private String                          token                   = null;
    private Map<String, Set<String>>        propertyMap             = null;
    /**
     * Event types already passed to fireEvent. The set is only ever added to and never cleared, so
     * it lasts as long as the presenter, including across repeated show() calls.
     */
    private Set<AdEventType>                firedEvents             = new HashSet<AdEventType>();

    public InstreamAdPresenter(Context context, RelativeLayout container) {
        this.context                = context;
        this.container              = container;
        this.propertyMap            = AdManager2.getInstance(this.context).getPropertyMap();
    }

    /**
     * Stops auto play. A non-interactive card is also hidden, while an interactive one stays on
     * screen.
     */
    public void pauseAd() {
        if (this.view != null) {
            this.view.setAutoPlay(false);
            if (!this.view.isInteractive()) {
                this.view.hide();
            }
        }
    }

    /**
     * Mirrors pauseAd: it re-enables auto play and shows a non-interactive card again.
     */
    public void resumeAd() {
        if (this.view != null) {
            this.view.setAutoPlay(true);
            if (!this.view.isInteractive()) {
                this.view.show();    
            }
        }
    }

    public void show(int           position,
                     String        adKey,
                     String        tag,
                     Object        ad,
                     StreamHelper.TransientProperties transientProperties,
                     int           countDownMinutes,
                     boolean       anchored) {

        // After release() the context is null, so show() becomes a no-op instead of building a
        // view with no context.
        if (this.context != null) {

            this.position               = position;
            this.adKey                  = adKey;

            // When the key has no placement, adId keeps its previous value. That value is null on
            // first use, and it becomes the view label below.
            Placement placement = AdManager2.getInstance(this.context).getPlacement(this.adKey);
            if (placement != null) {
                this.adId = placement.getId();
            }

            this.tag                    = tag;
            // The cast throws ClassCastException for anything other than an AdModel.
            // transientProperties must be non-null because its token is read three lines below.
            this.ad                     = (AdModel)ad;
            this.transientProperties    = transientProperties;
            this.startTimeMillis        = System.currentTimeMillis();
            this.token                  = this.transientProperties.getToken();
            // The card type of the model picks the factory. viewListener is wired in here so that
            // every later view callback reaches fireEvent.
            this.view                   = AdViewFactory.forCardType(this.ad.getCardType()).create(this.context, AdType.STREAM, this.ad, viewListener);
            this.view.setPriority(this.position);
            this.view.setImpressionId(this.adKey);
            this.view.setLabel(this.adId);
            this.view.setPlacement(this.transientProperties.getToken());

            this.view.onFocusChanged(transientProperties.isEngaged());

            // only apply auto repeat when the host has set that property
            if (EventUtils.isPropertySet(this.propertyMap, transientProperties.getClass(), EventUtils.DEFAULT_KEY, "isVideoAutoRepeat")) {
                this.view.onSoundChanged(transientProperties.isVideoAutoRepeat());
            }

            // Attaching comes after all the setters, so the view enters the container already
            // configured; relayoutViews then lays it out.
            this.view.attachWithIndex(this.container, countDownMinutes, anchored);
            this.view.relayoutViews();
        }
    }

    /**
     * The row came into the visible part of the list.
     */
    public void onShow() {
        if (this.view != null) {
            this.view.notifyShown();
        }
    }

    public void onHide() {
        if (this.view != null) {
            this.view.notifyHidden();
        }
    }

    /**
     * Returns false until show() has stored a model.
     */
    public boolean isVastAd() {
        return this.ad != null ? CardType.isVast(this.ad.getCardType()) : false;
    }

    private boolean fireEvent(AdEventType event) {
        return fireEvent(event, null);
    }

    /**
     * Every call with a model builds and tracks a payload, whether or not it should be sent, and
     * returns that payload's shouldSend flag. shouldSend is true on the first fire of an event
     * type, or on later fires when the model reports the type as repeatable. Example: IMPRESSION
     * fires twice for a non-repeatable type. The first call gives firstFire and shouldSend true;
     * the second gives both false but still reaches track. Without a model, nothing is tracked and
     * false is returned.
     */
    private boolean fireEvent(AdEventType event, List<String> derivedUrlAppendix) {

        boolean eventFired = false;

        if (this.ad != null) {

            boolean firstTimeEvent = !firedEvents.contains(event);

            if (firstTimeEvent) {
                this.firedEvents.add(event);
            }

            TrackingEvent.TrackingPayload payload = new TrackingEvent.TrackingPayload();

            payload.adModel = this.ad;
            payload.position = this.position;
            payload.adKey = this.adKey;
            payload.muted = this.view != null ? this.view.canShow() : false;
            payload.filter = "*";
            payload.token = this.token;
            payload.firstFire = firstTimeEvent;
            payload.shouldSend = firstTimeEvent || this.ad.isRepeatable(event) ? true : false;
            payload.event = event;
            payload.urls = derivedUrlAppendix;

            // The TransientProperties key is passed along with the payload, so show() must have
            // stored them before any event fires.
            AdManager2.getInstance(this.context).track(this.transientProperties.getKey(), payload);

            eventFired = payload.shouldSend;
        }

        return eventFired;
    }

    public int getDuration() {
        return this.ad != null ? this.ad.getDuration() : 0;
    }

    public StreamHelper.TransientProperties getTransientProperties() {
        return this.transientProperties;
    }

    public long getStartTime() {
        return this.startTimeMillis;
    }

    public void resetStartTime() {
        this.startTimeMillis = System.currentTimeMillis();
    }

    public String getTag() {
        return this.tag;
    }

    /**
     * Reads the position from the TransientProperties rather than the position field, so it throws
     * if show() has not set them. The tag argument must be non-null.
     */
    public boolean matchesPosition(String tag, int position) {
        return tag.equals(this.tag) && position == this.transientProperties.getPosition();
    }

    /**
     * Both ends are inclusive: with start 5 and end 9, positions 5 and 9 match and 10 does not.
     */
    public boolean isWithinRange(String tag, int start, int end) {
        int p = this.transientProperties.getPosition();
        return tag.equals(this.tag) && p >= start && p <= end;
    }

    public void setVolume(int volume) {
        if (this.view != null) {
            this.view.onLayoutSize(volume);
        }
    }

    public void setPlaceholder(Drawable placeHolder) {
        if (this.view != null) {
            this.view.onDrawableSet(placeHolder);
        }
    }

    public void setWindowMode(int mode) {
        if (this.view != null) {
            this.view.onTouchEffect(mode);
        }
    }

    /**
     * The view is detached before it is destroyed, and then the container is emptied. Any
     * exception from removeAllViews is swallowed, so the context is still cleared.
     */
    public void release() {

        if (this.view != null) {
            this.view.detach();
            this.view.destroy();
            this.view = null;
        }

        if (this.context != null) {
            try {
                if (this.container != null) {
                    this.container.removeAllViews();
                    this.container = null;
                }
            } catch (Exception e) {
            }
            // With the context, view and container all null, calling release() a second time does
            // nothing.
            this.context = null;
        }

        if (this.propertyMap != null) {
            this.propertyMap = null;
        }
    }

    public boolean isPlaying() {
        return this.view != null ? this.view.hasAd() : false;
    }

    /**
     * Callbacks that carry a token store it before firing, so the payload goes out with the view's
     * token. The VAST callbacks keep whatever token was stored last, and the callbacks with empty
     * bodies are ignored.
     */
    private AdViewEvents.Listener viewListener = new AdViewEvents.Listener () {

        @Override
        public void onStart() {}

        @Override
        public void onStop() {}

        @Override
        public void onClick(String token) {
            InstreamAdPresenter.this.token = token;
            // CLICK_TRACKING is fired before CLICK, and each is checked against firedEvents on its
            // own.
            fireEvent(AdEventType.CLICK_TRACKING);
            fireEvent(AdEventType.CLICK);
        }

        @Override
        public void onMute(String token) {
            InstreamAdPresenter.this.token = token;
            fireEvent(AdEventType.MUTE);
        }

        @Override
        public void onUnmute(String token) {
            InstreamAdPresenter.this.token = token;
            fireEvent(AdEventType.UNMUTE);
        }

        @Override
        public void onReplay(String token) {
            InstreamAdPresenter.this.token = token;
            fireEvent(AdEventType.REPLAY);
        }

        @Override
        public void onDismiss() {}

        @Override
        public void onShow() {}

        @Override
        public void onHide() {}

        @Override
        public void onImpression(String token) {
            InstreamAdPresenter.this.token = token;
            fireEvent(AdEventType.IMPRESSION);
        }

        @Override
        public void onVideoStart() {}

        @Override
        public void onVideoEnd() {}

        @Override
        public void onVideoProgress(int duration, int progress) {}

        @Override
        public void onVastVideoStart() {
            fireEvent(AdEventType.START);
        }

		@Override
		public void onVastVideoFirstQuartile() {
            fireEvent(AdEventType.FIRST_QUARTILE);
		}

		@Override
		public void onVastVideoMidpoint() {
            fireEvent(AdEventType.MIDPOINT);
		}

		@Override
		public void onVastVideoThirdQuartile() {
            fireEvent(AdEventType.THIRD_QUARTILE);
		}

		@Override
		public void onVastVideoComplete() {
            fireEvent(AdEventType.COMPLETE);
		}

        @Override
        public void onVastRewind() {
            fireEvent(AdEventType.REWIND);
        }

        @Override
        public void onVastVideoProgress(List<String> urls) {
            // The view's URL list travels in payload.urls. PROGRESS still follows the first-fire
            // rule, so later progress calls are sent only if the model marks PROGRESS as
            // repeatable.
            fireEvent(AdEventType.PROGRESS, urls);
        }

        @Override
        public void onVastVideoPause() {
            fireEvent(AdEventType.PAUSE);
        }

        @Override
        public void onVastVideoResume() {
            fireEvent(AdEventType.RESUME);
        }
    };

}
