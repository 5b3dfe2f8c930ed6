package com.torrobex.sdk;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.elderix.sdk.InstreamAdPresenter;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.card.CardType;

/**
 * The list row that shows one stream ad. It is the container of an InstreamAdPresenter, which
 * builds the card view and tracks its events; views are pooled by InstreamViewCache and reused
 * for the same helper key and list position.
 */
public class InstreamADView extends RelativeLayout {

    private InstreamAdPresenter presenter = null;
    private String pageKey = null;
    private int adId = -1;
    private boolean hasVideo = false;

    public InstreamADView(Context context) {
        super(context);
        this.presenter = new InstreamAdPresenter(context, this);
    }

    /**
     * key is the stream helper's key, pageKey names the ad's slot (helper, placement and list
     * position) so a pooled view is found again for it, width is the requested width and
     * hasBackground whether the card keeps its background.
     */
    public void initProperties(int place, String key, String pageKey, AdModel adModel,
                               StreamHelper.TransientProperties properties, int width, boolean hasBackground) {
        this.pageKey = pageKey;
        this.adId = adModel.getId();
        this.hasVideo = CardType.isVideo(adModel.getCardType());
        // The card view copies the row's layout params (AdBaseView.createLayoutParams): the
        // requested width, or the list's width when none was given.
        this.setLayoutParams(new AbsListView.LayoutParams(width != Integer.MIN_VALUE ? width : LayoutParams.MATCH_PARENT,
                                                          LayoutParams.WRAP_CONTENT));
        this.presenter.show(place, properties.getPlacement(), key, adModel, properties, width, hasBackground);
    }

    public StreamHelper.TransientProperties getProps() {
        return this.presenter.getTransientProperties();
    }

    /**
     * The key of the stream helper this view belongs to.
     */
    public String getKey() {
        return this.presenter.getTag();
    }

    public int getADID() {
        return this.adId;
    }

    public boolean hasVideoContent() {
        return this.hasVideo;
    }

    public boolean isAvailableAttachToWindow() {
        return this.presenter.isPlaying();
    }

    /**
     * True when the view belongs to helper key and its list position lies in begin..end.
     */
    public boolean isVisible(String key, int begin, int end) {
        return this.presenter.isWithinRange(key, begin, end);
    }

    public boolean isMatchPageKey(String pageKey, int position) {
        return pageKey != null && pageKey.equals(this.pageKey)
               && this.presenter.matchesPosition(this.presenter.getTag(), position);
    }

    public void start() {
        this.presenter.resumeAd();
    }

    public void stop() {
        this.presenter.pauseAd();
    }

    /**
     * Stops and hides the view, as when another stream helper becomes active.
     */
    public void reset() {
        this.stop();
        this.onHide();
    }

    public void onShow() {
        this.presenter.onShow();
    }

    public void onHide() {
        this.presenter.onHide();
    }

    public long getLeastUsedTime() {
        return this.presenter.getStartTime();
    }

    /**
     * Marks the view as used now, so the pool evicts it last.
     */
    public void touch() {
        this.presenter.resetStartTime();
    }

    public void destroy() {
        this.presenter.release();
    }
}
