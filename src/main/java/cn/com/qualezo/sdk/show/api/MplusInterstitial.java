/*
 * Wraps an InterstitialAd2 controller for an interstitial ad made from an Activity and an ad space
 * ID. Its five controller events are passed on under the same names to an optional
 * MplusInterstitialListener. start and stop control requests, and showItst displays a loaded ad;
 * these three are final.
 */
package cn.com.qualezo.sdk.show.api;

import android.app.Activity;

import cn.com.qualezo.sdk.show.ad.InterstitialAd2;
import cn.com.qualezo.sdk.show.conListener.MplusItstControllerListener;

/**
 * 插屏广告展示
 * <p>
 * 
 * <pre>
 * 在Activity内声明MplusInterstitial mMplusInterstitial=new MplusInterstitial(Activity activity,String adspaceID);
 *  activity当前Activity
 *  adspaceID广告位ID
 * </pre>
 */
public class MplusInterstitial {

	MplusInterstitialListener mItstListener;
	private InterstitialAd2 mController;

	public MplusInterstitial(Activity activity, String adSpace) {
		mController = new InterstitialAd2(activity, adSpace);
		initListener();
	}

	public void setAdInterstitialListener(MplusInterstitialListener listener) {
		this.mItstListener = listener;
	}
	/**
	 * 设置广告位ID
	 */
	public void setChannel(String adSpaceID){
		mController.setAdSpace(adSpaceID);
	}
	private void initListener() {
		 // Each callback is skipped while no listener is set, so the listener may be attached
		 // before or after start().
		 mController.setControllerListener(new MplusItstControllerListener(){

			@Override
			public void onReceivedItstAd() {
				if(mItstListener!=null)
				mItstListener.onReceivedItstAd();				
			}

			@Override
			public void onFailedToReceiveItstAd() {
				if(mItstListener!=null)
				mItstListener.onFailedToReceiveItstAd();				
			}

			@Override
			public void onClickItst() {
				if(mItstListener!=null)
				mItstListener.onClickItst();
			}

			@Override
			public void onCloseItst() {
				if(mItstListener!=null)
				mItstListener.onCloseItst();				
			}

			@Override
			public void onDisplayItst() {
				if(mItstListener!=null)
				mItstListener.onDisplayItst();				
			}});
		 
	}
	/***
	 * 在合适的地方,如 当取到广告时,显示插屏广告
	 */
	public final void showItst(){
		// Display is triggered by clearing the controller's state.
		mController.clearState();
	}

	/**
	 * 开始广告请求
	 */
	public final void start() {
		mController.start();
	}

	/**
	 * 停止广告请求
	 */
	public final void stop() {
		mController.stop();
	}


}
