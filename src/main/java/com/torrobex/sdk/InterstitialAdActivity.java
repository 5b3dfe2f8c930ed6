/*
 * Reads the ad model from the intent extras and builds a card view for it inside a black
 * container, finishing at once when there is no model or no view. onResume turns on playback and
 * tracking, and the first resume also reports display; onPause undoes these steps in reverse.
 * ShownAd takes the card's events, records each one through the AbstractAd track methods, and
 * forwards the counted ones to every EventBridge in AdManager2 whose ad matches the token.
 * Dismissal is reported from onDestroy when the activity is finishing, and each bridge then closes
 * its ad session.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.elderix.sdk.AbstractAd;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.ui.view.card.AdBaseView;
import com.elderix.sdk.ui.view.card.AdViewEvents;
import com.elderix.sdk.ui.view.card.AdViewFactory;
import com.elderix.sdk.util.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one full-screen ad (InterstitialAdImpl.show, PanoramicAdView). The extras name the ad
 * model (PROFILE, its JSON), PLACEMENT, TOKEN and PLACEMENT_GROUP; the card view comes from
 * AdViewFactory. The card's events are tracked and passed to the InterstitialAd whose load gave
 * TOKEN, which learns of display and dismissal too.
 */
public class InterstitialAdActivity extends Activity {

    /**
     * Root view; onDestroy empties it after the card is detached.
     */
    private RelativeLayout container = null;
    private AdBaseView adView = null;
    /**
     * Stays null when onCreate stops for lack of a model, so onDestroy then reports no dismissal.
     */
    private ShownAd shownAd = null;
    /**
     * Guards reportDisplayed, so repeated pause and resume of this instance send a single display
     * event.
     */
    private boolean displayed = false;
    private boolean dismissed = false;

    /**
     * The single-offer ad model that InterstitialAdImpl.show puts in the PROFILE extra, or null.
     */
    static AdModel readProfile(Bundle extras) {
        try {
            // Missing extras or another ACTIVITY_TYPE yield null. A missing or malformed PROFILE
            // string makes the parse throw; the exception is logged and the result is also null.
            if (extras != null && extras.getInt("ACTIVITY_TYPE") == ActivityType.SINGLE_OFFER.ordinal()) {
                return AdModel.fromJson(new JSONObject(extras.getString("PROFILE")));
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        AdModel model = readProfile(extras);
        // With no model there is nothing to show, and shownAd is still null at this point.
        if (model == null) {
            finish();
            return;
        }

        String placement = extras.getString("PLACEMENT");
        String token = extras.getString("TOKEN");
        String placementGroup = extras.getString("PLACEMENT_GROUP");
        // A missing extra reads as 0, so auto close is on only when the flag is exactly 1.
        boolean autoCloseWhenEngaged = extras.getInt("IS_AUTO_CLOSE_WHEN_ENGAGED") == 1;

        this.container = new RelativeLayout(this);
        this.container.setBackgroundColor(Color.BLACK);
        setContentView(this.container);

        // ShownAd has to exist before the view is created because it is passed in as the view's
        // event listener.
        this.shownAd = new ShownAd(this, model, placement, token, placementGroup, autoCloseWhenEngaged);
        this.adView = AdViewFactory.getInstance(model.getConfig()).create(this, AdType.SPLASH, model, this.shownAd);
        // shownAd is already set here, so finishing on a null view still lets onDestroy report a
        // dismissal to the matching listeners, although no display was reported.
        if (this.adView == null) {
            finish();
            return;
        }

        // The same bindings as NativeAdImpl.MediaViewHolder: impression id, label and tracking
        // token of the view are the placement, its group and the request token.
        this.adView.bindActivity(this);
        this.adView.setImpressionId(placement);
        this.adView.setLabel(placementGroup);
        this.adView.setPlacement(token);
        this.adView.attachTo(this.container);
        this.adView.relayoutViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adView is null after an early finish in onCreate, so resume then does nothing.
        if (this.adView != null) {
            this.adView.setAutoPlay(true);
            if (!this.displayed) {
                this.displayed = true;
                this.shownAd.reportDisplayed();
            }
            // shown: the card is attached and tracked (its impression comes on attach or, with the
            // config's impression "on_start", from the tracking timer)
            this.adView.show();
            this.adView.startTracking();
        }
    }

    @Override
    protected void onPause() {
        if (this.adView != null) {
            // The same steps as onResume in reverse order: autoplay off, tracking stopped, card
            // hidden, and only then super.onPause.
            this.adView.setAutoPlay(false);
            this.adView.stopTracking();
            this.adView.hide();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (this.adView != null) {
            // The view is detached before it is destroyed, and the field is cleared so that later
            // lifecycle calls skip it.
            this.adView.detach();
            this.adView.destroy();
            this.adView = null;
        }
        if (this.container != null) {
            this.container.removeAllViews();
        }
        // Closing the ad (back, the card's dismiss or close on engage) ends the activity.
        if (isFinishing() && this.shownAd != null && !this.dismissed) {
            // The flag is set before the listeners run, so dismissal goes out at most once. A
            // destroy that is not finishing, such as one for a configuration change, reports
            // nothing.
            this.dismissed = true;
            this.shownAd.reportDismissed();
        }
        super.onDestroy();
    }

    /**
     * The listeners of the InterstitialAd that loaded this ad, as registered with AdManager2 by
     * InterstitialAdImpl.show. A copy, since a listener may destroy its ad while being told.
     */
    private static List<InterstitialAd.EventBridge> findListeners(Context context, String token) {
        // Only bridges whose ad's tracking URL equals token are kept, and other listener types are
        // skipped. If none match, the events are still tracked but no listener is told.
        List<InterstitialAd.EventBridge> result = new ArrayList<InterstitialAd.EventBridge>();
        for (Object listener : AdManager2.getInstance(context).getListeners()) {
            if (listener instanceof InterstitialAd.EventBridge
                && ((InterstitialAd.EventBridge) listener).isShowing(token)) {
                result.add((InterstitialAd.EventBridge) listener);
            }
        }
        return result;
    }

    /**
     * The ad as shown here: tracks the card's events like the other ad classes do (first fire of
     * each event, repeats only where the ad allows) and passes them to the InterstitialAd.
     */
    private static class ShownAd extends AbstractAd implements AdViewEvents.Listener {

        private InterstitialAdActivity activity = null;
        private boolean autoCloseWhenEngaged = false;

        ShownAd(InterstitialAdActivity activity, AdModel model, String placement, String token,
                String placementGroup, boolean autoCloseWhenEngaged) {
            this.activity = activity;
            // key and trackingUrl both hold the request token; listeners() looks up bridges by
            // key.
            this.context = activity;
            // The same shared AdManager2 instance that findListeners reads the listeners from.
            this.adStore = AdManager2.getInstance(activity);
            this.adModel = model;
            this.requestId = placement;
            this.trackingUrl = token;
            this.contentId = placementGroup;
            this.key = token;
            this.autoCloseWhenEngaged = autoCloseWhenEngaged;
        }

        private List<InterstitialAd.EventBridge> listeners() {
            // The lookup runs again on every event, so a bridge added or removed while the
            // activity is open is seen at the next event.
            return findListeners(this.activity, this.key);
        }

        void reportDisplayed() {
            for (InterstitialAd.EventBridge listener : listeners()) {
                listener.onDisplayed();
            }
        }

        void reportDismissed() {
            for (InterstitialAd.EventBridge listener : listeners()) {
                listener.onDismissed(this.activity);
            }
        }

        @Override
        public void onStart() {
            // The view's start and stop map to AbstractAd's prepare and release.
            onPrepare();
        }

        @Override
        public void onStop() {
            onRelease();
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onDismiss() {
            // Only finishes the activity; listeners learn of the dismissal from onDestroy.
            this.activity.finish();
        }

        @Override
        public void onClick(String token) {
            // When trackClick returns false, the click is not counted and onClicked is skipped.
            // The auto close still runs whether or not the click was counted.
            if (trackClick(token)) {
                for (InterstitialAd.EventBridge listener : listeners()) {
                    listener.onClicked();
                }
            }
            if (this.autoCloseWhenEngaged) {
                this.activity.finish();
            }
        }

        @Override
        public void onMute(String token) {
            if (trackMute(token)) {
                for (InterstitialAd.EventBridge listener : listeners()) {
                    listener.onMute();
                }
            }
        }

        @Override
        public void onUnmute(String token) {
            if (trackUnmute(token)) {
                for (InterstitialAd.EventBridge listener : listeners()) {
                    listener.onUnmute();
                }
            }
        }

        @Override
        public void onReplay(String token) {
            // Tracked only; the listener interface has no replay callback.
            trackReplay(token);
        }

        @Override
        public void onImpression(String token) {
            // Listeners hear only impressions that trackImpression counts.
            if (trackImpression(token)) {
                for (InterstitialAd.EventBridge listener : listeners()) {
                    listener.onImpression();
                }
            }
        }

        @Override
        public void onVideoStart() {
            // Video start, end and progress are forwarded on every call and are not tracked; video
            // tracking comes through the VAST callbacks below.
            for (InterstitialAd.EventBridge listener : listeners()) {
                listener.onVideoStart();
            }
        }

        @Override
        public void onVideoEnd() {
            for (InterstitialAd.EventBridge listener : listeners()) {
                listener.onVideoEnd();
            }
        }

        @Override
        public void onVideoProgress(int duration, int progress) {
            // duration goes first, matching EventBridge's order of totalDuration and then
            // currentPosition.
            for (InterstitialAd.EventBridge listener : listeners()) {
                listener.onVideoProgress(duration, progress);
            }
        }

        @Override
        public void onVastVideoStart() {
            // The VAST callbacks only record tracking and forward nothing to listeners.
            trackStart();
        }

        @Override
        public void onVastVideoFirstQuartile() {
            trackFirstQuartile();
        }

        @Override
        public void onVastVideoMidpoint() {
            trackMidpoint();
        }

        @Override
        public void onVastVideoThirdQuartile() {
            trackThirdQuartile();
        }

        @Override
        public void onVastVideoComplete() {
            trackComplete();
        }

        @Override
        public void onVastVideoPause() {
            trackPause();
        }

        @Override
        public void onVastVideoResume() {
            trackResume();
        }

        @Override
        public void onVastRewind() {
            trackRewind();
        }

        @Override
        public void onVastVideoProgress(List<String> urls) {
            trackProgress(urls);
        }
    }
}
