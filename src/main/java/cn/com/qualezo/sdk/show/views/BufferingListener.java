/*
 * Receives buffering-progress callbacks from the video dialog's media player and does nothing with
 * them, ignoring the percentage.
 */
package cn.com.qualezo.sdk.show.views;

import android.media.MediaPlayer;

class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {

	final VideoDialog owner;

	BufferingListener(VideoDialog dialog) {
		owner = dialog;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

}
