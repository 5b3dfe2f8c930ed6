package cn.com.qualezo.sdk.show.conListener;

/**
 * An interface used to notify when a full screen display is received
 */
public interface MplusFsControllerListener {
    /**
     * Notification when an ad receives
     */
    void onFsReceived();

    /**
     * Notification when a fullscreen request failed
     */
    void onFsFailedToReceiveAd();

    /**
     * Notification when an ad requests to be displayed or forced to be displayed in a full screen view.
     */
    void onDisplayFullScreenAd();

    /**
     * Notification that the fullscreen ad has received a click and is in the process of starting a landing page.
     */
    void onClickFullScreenAd();

    /**
     * Notification that a fullscreen is about to launch its landing page.
     */
    void onStartFullScreenLandPage();

    /**
     * Notification that a fullscreen has ended its landing page.
     */
    void onEndFullScreenLandpage();

    /**
     * Notification that a fullscreen is about to close
     */
    void onFinishFullScreenAd();
}
