package cn.com.qualezo.sdk.show.conListener;

import android.view.View;

/**
 * A listener interface used to notify about focus ad events.
 */
public interface MplusFocusControllerListener {
    /**
     * Notification that focus has received.
     *
     * @param focus The focus view.
     */
    public void onFocusReceived(View focus);
    /**
     * Notification that the focus failed to receive an ad.
     *
     * @param focus The focus view.
     */
    public void onFocusFailedToReceiveAd(View focus);
    /**
     * Notification that the focus ad was clicked.
     */
    public void onClickFocus();

}
