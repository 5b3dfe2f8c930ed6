package cn.com.qualezo.sdk.show.conListener;

import java.io.Serializable;

/**
 * This listener notifies about the playback states of a video.
 */
public interface MplusVideoLaunchListener extends Serializable {

    /**
     * Playback state callbacks, one per transition of a video.
     */
    public void onVideoStart();

    public void onVideoPause();

    public void onVideoResume();

    public void onVideoComplete();

    public void onVideoStop();
}
