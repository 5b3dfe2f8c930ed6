package cn.com.qualezo.sdk.show.conListener;

/**
 * A listener interface to post notifications regarding video track events.
 */
public interface MplusVideoTrackListener {

    /**
     * Notification that an Video started.
     */
    public void trackVideoStart();
    /**
     * Tracking callbacks for pause, resume and completion of a video.
     */
    public void trackVideoPause();
    public void trackVideoResume();
    public void trackVideoComplete();


}
