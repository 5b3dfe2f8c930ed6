/*
 * Callbacks reporting a banner ad's receipt, failed receipt and clicks.
 */
package cn.com.qualezo.sdk.show.conListener;

public interface MplusBannerControllerListener {


    void onBannerReceived();


    void onBannerFailedToReceiveAd();

    void onClickBanner();

}
