/*
 * Wraps a FocusController for a focus ad created from an Activity and an ad space ID. Controller
 * events, two of which carry a View, are passed on to an optional MplusFocusListener, and the
 * remaining methods forward start, stop, the focus index and the ad space to the controller.
 */
package cn.com.qualezo.sdk.show.api;

import android.app.Activity;
import android.view.View;

import cn.com.qualezo.sdk.show.ad.FocusController;
import cn.com.qualezo.sdk.show.conListener.MplusFocusControllerListener;

/**
 * 焦点广告
 * <p>
 * 
 * <pre>
 * 在Activity内声明MplusFocus mMplusFocus=new MplusFocus(Activity activity,String adspaceID);
 *  activity当前Activity
 *  adspaceID广告位ID
 * </pre>
 */
public class MplusFocus {

	private FocusController mController;

	public static final int LAYOUT_LEFT_TOP = 1;
	public static final int LAYOUT_LEFT_BOTTOM = 2;
	public static final int LAYOUT_RIGHT_TOP = 3;
	public static final int LAYOUT_RIGHT_BOTTOM = 4;
	MplusFocusListener mListener;
	
	public MplusFocus(Activity context, String id) {
		mController = new FocusController(context, id);
		initListener();
	}

	private void initListener() {
		// Each callback forwards only when a listener is set, so one can be attached after
		// construction or not at all.
		mController.setFocusListener(new MplusFocusControllerListener() {

			@Override
			public void onFocusReceived(View view) {
				if(mListener!=null){
				mListener.onReceiveFocusAd(view);
				}
			}

			@Override
			public void onFocusFailedToReceiveAd(View view) {
				if(mListener!=null){
				mListener.onFailedToReceiveFocusAd(view);
				}
			}

			@Override
			public void onClickFocus() {
				if(mListener!=null){
				mListener.onClickFocus();
				}
			}
		});

	}

	public void start() {
		mController.start();
	}

	public void stop() {
		mController.stop();
	}

	/**
	 * The index is passed to the controller unchanged.
	 */
	public void setTextLayoutParam(int focus_index) {
		mController.setFocusIndex(focus_index);
	}

	public void setAdFocusListener(MplusFocusListener listener) {
		mListener = listener;
	}
	/***
	 * 设置广告位ID
	 */
	public void setChannel(String id){
		mController.setAdSpace(id);
	}
}
