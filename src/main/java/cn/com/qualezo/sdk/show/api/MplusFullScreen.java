/*
 * Wraps a FullScreenAd controller for a full-screen ad made from an Activity and an ad space ID.
 * Its seven controller events, covering receipt, failure, display, click, finish and the landing
 * page start and end, are passed on to an optional MplusFsListener. start and stop control
 * requests, and showFs triggers display.
 */
package cn.com.qualezo.sdk.show.api;

import android.app.Activity;

import cn.com.qualezo.sdk.show.ad.FullScreenAd;
import cn.com.qualezo.sdk.show.conListener.MplusFsControllerListener;

/**
 * 全屏广告
 * <p>
 * 
 * <pre>
 * 在Activity内声明MplusFullScreen mFullScreenApi=new MplusFullScreen(Activity activity,String adspaceID);
 *  activity当前Activity
 *  adspaceID广告位ID
 * </pre>
 */
public class MplusFullScreen {

	private FullScreenAd mController;
	MplusFsListener mFsListener;

	public MplusFullScreen(Activity activity,String adSpace) {
		mController = new FullScreenAd(activity, adSpace);
		initListener();
	}

	private void initListener() {
		// Each of the seven callbacks maps one-to-one onto the MplusFsListener method of matching
		// meaning and is skipped when no listener is set.
		mController.setControllerListener(new MplusFsControllerListener() {

			@Override
			public void onFsReceived() {
				if (mFsListener != null)
					mFsListener.onReceiveFullScreenAd();

			}

			@Override
			public void onFsFailedToReceiveAd() {
				if (mFsListener != null)
					mFsListener.onFailedToReceiveFullScreenAd();
			}

			@Override
			public void onClickFullScreenAd() {
				if (mFsListener != null)
					mFsListener.onClickFullScreenAd();
			}

			@Override
			public void onFinishFullScreenAd() {
				if (mFsListener != null)
					mFsListener.onFinishFullScreenAd();

			}

			@Override
			public void onDisplayFullScreenAd() {
				if (mFsListener != null)
					mFsListener.onDisplayFullScreenAd();

			}

			@Override
			public void onEndFullScreenLandpage() {
				if (mFsListener != null)
					mFsListener.onEndFullScreenLandpage();

			}

			@Override
			public void onStartFullScreenLandPage() {
				if (mFsListener != null)
					mFsListener.onStartFullScreenLandPage();

			}
		});

	}
	/***
	 * 设置广告位ID
	 */
	public void setChannel(String id){
		mController.setAdSpace(id);
	}
	/***
	 * 开始广告请求
	 */
	public void start() {
		mController.start();
	}
	/***
	 * 停止广告请求
	 */
	public void stop() {
		mController.stop();
	}
	/***
	 * 在合适的地方,如 当取到广告时,显示全屏广告
	 */
	public void showFs(){
		// Display is triggered by clearing the controller's state; per the doc above, call it
		// after onReceiveFullScreenAd has fired.
		mController.clearState();
	}

	public void setAdFsListener(MplusFsListener listener) {
		mFsListener = listener;
	}
}
