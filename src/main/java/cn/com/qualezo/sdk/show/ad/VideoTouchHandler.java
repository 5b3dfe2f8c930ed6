/*
 * On touch-down, notifies the controller listener, records the tap as "x,y" and the milliseconds
 * since showTime, then opens the entity's click URL. The event is never consumed.
 * VideoTrackHandler.trackVideoPause sets showTime.
 */
package cn.com.qualezo.sdk.show.ad;

import android.view.MotionEvent;
import android.view.View;

import cn.com.qualezo.sdk.show.conListener.MplusOnTouchListener;

/**
 * video点击事件接口实现类
 * @see cn.com.qualezo.sdk.show.conListener.MplusOnTouchListener
 */
class VideoTouchHandler implements MplusOnTouchListener {

	VideoAd video;
	
	VideoTouchHandler(VideoAd video){this.video = video;}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (video.controllerListener != null) {
				video.controllerListener.onClickVideo();
			}
			video.clickPosition = event.getX() + "," + event.getY();
			video.clickDelay = String.valueOf(System.currentTimeMillis()
					- video.showTime);
			// Unlike the banner, every material type opens the click URL here.
			video.openTarget(video.adEntity.getClickUrl());
		}

		return false;
	}

}
