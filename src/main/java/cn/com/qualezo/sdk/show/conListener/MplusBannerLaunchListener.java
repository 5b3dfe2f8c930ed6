package cn.com.qualezo.sdk.show.conListener;

import java.io.Serializable;

/**
 * This listener notifies the banner when it must pause or resume its refresh:
 * landing page, expand, resize and video play each pause it until they end.
 */
public interface MplusBannerLaunchListener extends Serializable {
    public void onBrowserOpened();

    public void onBrowserClosed();

    public void onBannerLaunch();

    public void onBannerDismiss();

    public void onBannerLoaded();

    public void onBannerExpand();

    public void onBannerCollapse();

    public void onBannerResize();
}
