package com.lanvezo.app.view;

import android.media.MediaPlayer;

/**
 * Marks the view prepared, takes the video size, applies a seek held back before preparation and
 * tells the view's listener.
 */
final class MediaPreparedAdapter implements MediaPlayer.OnPreparedListener {
	final LocalVideoView view;

	MediaPreparedAdapter(LocalVideoView view) {
		this.view = view;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LocalVideoView.setPrepared(view);
		view.videoWidth = mp.getVideoWidth();
		view.videoHeight = mp.getVideoHeight();
		if (view.pendingSeek > 0) {
			view.seekTo(view.pendingSeek);
		}
		LocalVideoView.clearPendingSeek(view);
		if (view.onPreparedListener != null) {
			view.onPreparedListener.onPrepared();
		}
	}
}
