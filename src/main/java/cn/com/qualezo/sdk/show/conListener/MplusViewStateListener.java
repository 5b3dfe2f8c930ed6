package cn.com.qualezo.sdk.show.conListener;

/**
 * A listener that is notified when the state of a view changes.
 */
public interface MplusViewStateListener {
    /**
     * Notification from the View that its state has changed.
     */
    public void onViewStateChanged();
}
