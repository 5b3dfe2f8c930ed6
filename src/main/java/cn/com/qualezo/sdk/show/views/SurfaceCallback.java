/*
 * Ties playback to the dialog's surface: creation calls playVideo when the player exists and is
 * not playing, and destruction during playback saves the position in playPosition and stops the
 * player.
 */
package cn.com.qualezo.sdk.show.views;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {

	final VideoDialog owner;

	SurfaceCallback(VideoDialog dialog) {
		owner = dialog;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (owner.mediaPlayer != null) {
			if (!owner.mediaPlayer.isPlaying()) {
				owner.playVideo(holder);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (owner.mediaPlayer != null) {
			if (owner.mediaPlayer.isPlaying()) {
				owner.playPosition = owner.mediaPlayer.getCurrentPosition();
				owner.mediaPlayer.stop();
			}
		}
	}

}
