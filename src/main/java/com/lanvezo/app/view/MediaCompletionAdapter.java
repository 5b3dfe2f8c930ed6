/*
 * Forwards MediaPlayer completion to the view's current completion listener, reading the field on
 * each call and skipping it when null.
 */
package com.lanvezo.app.view;

import android.media.MediaPlayer;

final class MediaCompletionAdapter implements MediaPlayer.OnCompletionListener {
	final LocalVideoView view;

	MediaCompletionAdapter(LocalVideoView view) {
		this.view = view;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (view.onCompletionListener != null) {
			view.onCompletionListener.onCompletion();
		}
	}
}
