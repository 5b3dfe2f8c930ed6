package com.torrobex.sdk;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.NativeAdImpl;

/**
 * Native ad of one placement: the host lays out its title, icon, description and call to action
 * and puts the ad's media into a MediaView. The work is done by NativeAdImpl.
 */
public class NativeAd {

    /**
     * Time in ms an ad request may take when loadAd() is called without one.
     */
    private static final long DEFAULT_TIMEOUT = 5 * 1000;

    private NativeAdImpl impl = null;

    public NativeAd(Context context, String placementId) {
        this.impl = new NativeAdImpl(context, placementId);
    }

    public void setAdListener(__AdListener listener) {
        this.impl.setAdListener(listener);
    }

    public void loadAd() {
        this.impl.loadAd(DEFAULT_TIMEOUT);
    }

    /**
     * Clicks on view and its children (not a MediaView's) count as clicks on the ad.
     */
    public void registerViewForInteraction(View view) {
        this.impl.registerViewForInteraction(view);
    }

    public void unregisterView() {
        this.impl.unregisterView();
    }

    public String getTitle() {
        return this.impl.getTitle();
    }

    public Image getIcon() {
        return this.impl.getIcon();
    }

    public String getDescription() {
        return this.impl.getDescription();
    }

    public String getCallToAction() {
        return this.impl.getCallToAction();
    }

    /**
     * An image asset of the ad: where to load it from and its size in pixels.
     */
    public static class Image {
        private String url = null;
        private int width = 0;
        private int height = 0;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return this.url;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }
    }

    /**
     * Orientation of a full-screen video; the name is sent to the card view as its message.
     */
    public enum FullScreenMode {
        NORMAL,
        LEFT_SIDE_UP,
        RIGHT_SIDE_UP
    }

    /**
     * The view the ad's media (image, video) is drawn into.
     */
    public static class MediaView extends RelativeLayout {

        private NativeAdImpl.MediaViewHolder holder = null;

        public MediaView(Context context) {
            super(context);
            this.holder = new NativeAdImpl.MediaViewHolder(context, this, null);
        }

        public void setNativeAd(NativeAd nativeAd) {
            this.holder.setNativeAd(nativeAd != null ? nativeAd.impl : null);
        }

        public void setFullScreenMode(FullScreenMode mode) {
            this.holder.setFullScreenMode(mode);
        }

        public void destroy() {
            this.holder.destroy();
        }
    }
}
