package cn.com.qualezo.sdk.show.conListener;

/**
 * A listener interface to post notifications regarding track events (such as Click,Shown).
 */
public interface MplusFocusTrackListener {

    /**
     * Notification that an Focus shown.
     */
    public void trackFocusShown();
    /**
     * Notification that an Focus clicked.
     */
    public void trackFocusClicked();


}
