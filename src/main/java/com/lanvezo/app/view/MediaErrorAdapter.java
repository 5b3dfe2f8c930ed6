package com.lanvezo.app.view;

import android.media.MediaPlayer;

/**
 * Passes player errors (and LocalVideoView's own setup failures, with 0, 0) to the view's
 * listener; returning true keeps MediaPlayer from also calling the completion listener.
 */
final class MediaErrorAdapter implements MediaPlayer.OnErrorListener {
	final LocalVideoView view;

	MediaErrorAdapter(LocalVideoView view) {
		this.view = view;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (view.onErrorListener != null) {
			view.onErrorListener.onError(what, extra);
		}
		return true;
	}
}
