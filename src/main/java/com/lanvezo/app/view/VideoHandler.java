package com.lanvezo.app.view;

import android.os.Message;

/**
 * Polls the view once a second (message 30001) for buffering while tracking is on.
 */
final class VideoHandler extends WeakHandler<LocalVideoView> {
	VideoHandler(LocalVideoView owner, IVideoView view) {
		super(owner);
	}

	@Override
	public void handleMessage(Message msg) {
		LocalVideoView owner = getOwner();
		if (msg.what == 30001 && owner != null) {
			LocalVideoView.checkBuffering(owner);
			sendEmptyMessageDelayed(30001, 1000);
		}
	}
}
