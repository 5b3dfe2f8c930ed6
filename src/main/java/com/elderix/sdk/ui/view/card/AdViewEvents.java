package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;

import java.util.List;

/**
 * Builds one kind of card view. Each card class has a nested factory implementing this, and
 * AdViewFactory picks the factory for a card type.
 */
public interface AdViewEvents {

    /**
     * Events a card view reports to its owner. Ad events carry the tracking token.
     */
    public interface Listener {

        void onStart();

        void onStop();

        void onShow();

        void onHide();

        void onDismiss();

        void onClick(String token);

        void onMute(String token);

        void onUnmute(String token);

        void onReplay(String token);

        void onImpression(String token);

        void onVideoStart();

        void onVideoEnd();

        void onVideoProgress(int duration, int progress);

        void onVastVideoStart();

        void onVastVideoFirstQuartile();

        void onVastVideoMidpoint();

        void onVastVideoThirdQuartile();

        void onVastVideoComplete();

        void onVastVideoPause();

        void onVastVideoResume();

        void onVastRewind();

        void onVastVideoProgress(List<String> urls);
    }

    AdBaseView create(Context context, AdType adType, AdModel adModel, Listener listener);
}
