/*
 * Forwards the playback progress of a video ad to an AdViewEvents.Listener, throttled to one
 * report per second of position and limited to positions within the duration. notifyStart and
 * notifyEnd forward start and end directly, and create builds an instance from the ad's video
 * asset.
 */
package com.elderix.sdk.ui;

import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.card.AdPlayerView;
import com.elderix.sdk.ui.view.card.AdViewEvents;

public class VideoProgressListener implements AdPlayerView {

    private AdViewEvents.Listener listener = null;

    private int duration = 0;
    /**
     * -1 differs from any second computed from a non-negative position, so the first onProgress
     * reports.
     */
    private int lastSecond = -1;

    @Override
    public void onStop() {
        // The reset lets the next onProgress report even if it falls in the same second as the
        // last one.
        lastSecond = -1;
    }

    @Override
    public void onProgress(int position) {
        if(listener != null)
        {
            // Integer division groups positions by second: 1200 and 1800 both give second 1, so
            // only the first of them is reported, and 2100 reports again.
            int second = position / 1000;

            // Report at most once per second of playback
            if(lastSecond != second)
            {
                lastSecond = second;


                // The second is recorded before this check, so a position beyond the duration uses
                // up its second without a report.
                if(duration >= position)
                {
                    listener.onVideoProgress(duration, position);
                }
            }

        }
    }

    public void notifyStart() {
        if (this.listener != null) {
            this.listener.onVideoStart();
        }
    }

    public void notifyEnd() {
        if(this.listener != null)
        {
            this.listener.onVideoEnd();
        }
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onShown() {
    }

    public VideoProgressListener(int duration, AdViewEvents.Listener listener)
    {
        super();
        this.duration = duration;
        this.listener = listener;
    }

    public static VideoProgressListener create(AdModel ad, AdViewEvents.Listener listener) {
        // The asset under AssetKey.VIDEO is cast to VideoAsset, and its duration becomes the upper
        // limit for reported positions.
        VideoAsset videoAsset = (VideoAsset)ad.getAsset(AssetKey.VIDEO);
        return new VideoProgressListener(videoAsset.getDuration(), listener);
    }
}
