package cn.com.qualezo.sdk.show.views;

import android.view.SurfaceHolder;

/**
 * Playback can only begin once a surface exists, so it is started and stopped from the surface
 * lifecycle.
 */
class SurfaceCallback implements SurfaceHolder.Callback {

	final VideoDialog v;

	SurfaceCallback(VideoDialog adVideoDialogPlayer) {
		v = adVideoDialogPlayer;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (v.mediaPlayer != null) {
			if (!v.mediaPlayer.isPlaying()) {
				v.playVideo(holder);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (v.mediaPlayer != null) {
			if (v.mediaPlayer.isPlaying()) {
				// Position is saved before stop so PreparedListener can seek back to it.
				v.playPosition = v.mediaPlayer.getCurrentPosition();
				v.mediaPlayer.stop();
			}
		}
	}

}
