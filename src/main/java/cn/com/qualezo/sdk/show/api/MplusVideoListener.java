/*
 * Callbacks MplusVideo passes on from its controller; the receive and failure events carry a View.
 */
package cn.com.qualezo.sdk.show.api;

import android.view.View;

public interface MplusVideoListener {
	 void onReceiveVideoAd(View vp);
	 void onFailedToReceiveVideoAd(View vp);
	 void onClickVideo();
	 void onFinishVideo();
	 void onPlayVideoAd();
	 void onFailedToPlayVideoAd();
}
