/*
 * Forwards MediaPlayer seek completion to the view's seek-complete listener, reading the field on
 * each call, so a later change applies and null is skipped.
 */
package com.lanvezo.app.view;

import android.media.MediaPlayer;

final class MediaSeekCompleteAdapter implements MediaPlayer.OnSeekCompleteListener {
	final LocalVideoView view;

	MediaSeekCompleteAdapter(LocalVideoView view) {
		this.view = view;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (view.onSeekCompleteListener != null) {
			view.onSeekCompleteListener.onSeekComplete();
		}
	}
}
