package cn.com.qualezo.sdk.show.conListener;

/**
 * An interface used to notify about itst ad events.
 */
public interface MplusItstControllerListener {
    /**
     * Notification when an ad receives
     */
    void onReceivedItstAd();

    /**
     * Notification when a itst request failed
     */
    void onFailedToReceiveItstAd();

    /**
     * Notification when an ad requests to be displayed or forced to be displayed in a itst view.
     */
    void onDisplayItst();

    /**
     * Notification that the itst ad has received a click and is in the process of starting a landing page.
     */
    void onClickItst();

    /**
     *
     * Notification that a itst is about to close
     */
    void onCloseItst();
}
