/*
 * Registered as a VideoAd's lifecycle listener; on resume it reloads the ad, but only once the
 * owner has started.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.show.base.AdLifecycleListener;

class VideoVisibilityListener implements AdLifecycleListener {

    final VideoAd owner;

    VideoVisibilityListener(VideoAd owner) {
        this.owner = owner;
    }

    @Override
    public void onResume() {
        if (owner.started) {
            owner.loadAd();
        }
    }

}
