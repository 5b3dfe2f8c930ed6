/*
 * Forwards touches on the video surface to the video ad view's touch listener and leaves them
 * unconsumed when none is set.
 */
package cn.com.qualezo.sdk.show.views;

import android.view.MotionEvent;
import android.view.View;

class VideoTouchListener implements View.OnTouchListener {
    final VideoAdView2 videoView;

    VideoTouchListener(VideoAdView2 videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (videoView.touchListener != null) {
            return videoView.touchListener.onTouch(view, motionEvent);
        }
        return false;
    }
}
