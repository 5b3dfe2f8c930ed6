/*
 * Wraps a VideoAd controller for a video ad made from an Activity and an ad space ID. Its six
 * controller events are passed on to an optional MplusVideoListener, with the receive and failure
 * events carrying the controller's View. start and stop control requests, showVideo hands an
 * anchor view to the controller, and the duration setters forward their values.
 */
package cn.com.qualezo.sdk.show.api;

import android.app.Activity;
import android.view.View;

import cn.com.qualezo.sdk.show.ad.VideoAd;
import cn.com.qualezo.sdk.show.conListener.MplusVideoControllerListener;

/**
 * Video AD
 * <p>
 * 
 * <pre>
 * 在Activity内声明MplusVideo mVideo=new MplusVideo(Activity activity,String adspaceID);
 *  activity当前Activity
 *  adspaceID广告位ID
 * </pre>
 */
public class MplusVideo {

	private VideoAd mController;
	MplusVideoListener mVideoListener;

	public MplusVideo(Activity activity, String adSpace) {
		mController = new VideoAd(activity, adSpace);
		initListener();
	}

	private void initListener() {

		// Every callback checks for a listener first, so events arriving before setAdVideoListener
		// are simply dropped.
		mController.setControllerListener(new MplusVideoControllerListener() {

			@Override
			public void onVideoReceived(View view) {
				if (mVideoListener != null)
					mVideoListener.onReceiveVideoAd(view);

			}

			@Override
			public void onVideoFailedToReceiveAd(View view) {
				if (mVideoListener != null)
					mVideoListener.onFailedToReceiveVideoAd(view);
			}

			@Override
			public void onClickVideo() {
				if (mVideoListener != null)
					mVideoListener.onClickVideo();
			}

			@Override
			public void onFinishVideo() {
				if (mVideoListener != null)
					mVideoListener.onFinishVideo();
			}

			@Override
			public void onPlayVideoAd() {
				if (mVideoListener != null)
					mVideoListener.onPlayVideoAd();
			}

			@Override
			public void onFailedToPlayVideoAd() {
				if (mVideoListener != null)
					mVideoListener.onFailedToPlayVideoAd();
			}
		});
	}

	public void start() {
		mController.start();
	}

	public void stop() {
		mController.stop();
	}

	public void showVideo(View v) {
		// The given view is handed to the controller's showMenu as is.
		mController.showMenu(v);
	}

	public void setAdVideoListener(MplusVideoListener listener) {
		mVideoListener = listener;
	}

	/***
	 * 设置广告位ID
	 */
	public void setChannel(String id) {
		mController.setAdSpace(id);
	}

	/***
	 * 设置广告的最大可播放时间 单位 秒
	 * 
	 * @param duringSeconds
	 */
	public void setMaxDuring(int duringSeconds) {
		// The seconds value goes to setRequestTimeout unchanged, with no unit conversion here.
		mController.setRequestTimeout(duringSeconds);
	}
		
	/***
	 * 设置广告的最小可播放时间 单位 秒
	 * 
	 * @param duringSeconds
	 */	
	public void setMinDuring(int duringSeconds){
		// The seconds value goes to setAdCount unchanged.
		mController.setAdCount(duringSeconds);
	}
}
