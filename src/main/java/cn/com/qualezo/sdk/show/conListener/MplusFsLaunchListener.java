package cn.com.qualezo.sdk.show.conListener;

import java.io.Serializable;

/**
 * This listener provides a means to notify about the launch of a full screen ad.
 */
public interface MplusFsLaunchListener extends Serializable {
    /**
     * Notification that the launch starts.
     */
    public void onLaunchStart();

    /**
     * Notification that the launch has loaded.
     */
    public void onLaunchLoaded();
    /**
     * Notification that the launch has ended.
     */
    public void onLaunchEnd();

}
