package cn.com.qualezo.sdk.show.conListener;

import java.io.Serializable;

/**
 * This listener notifies the user of the interstitial page when the itst launches.
 */
public interface MplusItstLaunchListener extends Serializable {

    /**
     * Called when an interstitial launches; no arguments are passed.
     */
    public void onItstLaunch();

}
