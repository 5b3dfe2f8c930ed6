/*
 * On a media player error, logs and dismisses the video dialog, returning true to mark the error
 * handled so the player skips its completion callback.
 */
package cn.com.qualezo.sdk.show.views;

import android.media.MediaPlayer;

import cn.com.qualezo.sdk.util.MLogUtil;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {

	final VideoDialog owner;

	PlayerErrorListener(VideoDialog dialog) {
		owner = dialog;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		MLogUtil.addLog("AdVideoDialogPlayer onError");
		owner.dismiss();
		return true;
	}

}
