package cn.com.qualezo.sdk.show.conListener;

/**
 * A listener interface to post notifications regarding track events (such as Click,Shown).
 */
public interface MplusFsTrackListener {

    /**
     * Notification that a full screen ad was shown.
     */
    public void trackFsShown();
    /**
     * Notification that a full screen ad was closed.
     */
    public void trackFsClosed();
    /**
     * Tracking callbacks for clicks on and completion of a full screen ad.
     */
    public void trackFsClicked();
    public void trackFsFinished();


}
