/*
 * Handles the end of playback for the video dialog's media player by logging it and dismissing the
 * dialog.
 */
package cn.com.qualezo.sdk.show.views;

import android.media.MediaPlayer;

import cn.com.qualezo.sdk.util.MLogUtil;

class CompletionListener implements MediaPlayer.OnCompletionListener {

	final VideoDialog owner;

	CompletionListener(VideoDialog dialog) {
		owner = dialog;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		MLogUtil.addLog("onCompletion");
		owner.dismiss();
	}

}
