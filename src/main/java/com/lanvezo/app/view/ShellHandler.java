package com.lanvezo.app.view;

import android.os.Message;

/**
 * The shell's messages: 1 progress tick, 7 then 6 a stream that did not open, 12 a pause ad
 * fetched, 13 its image ready.
 */
final class ShellHandler extends WeakHandler<VideoViewShell> {
	ShellHandler(VideoViewShell shell) {
		super(shell);
	}

	@Override
	public void handleMessage(Message msg) {
		VideoViewShell shell = getOwner();
		if (shell == null) {
			return;
		}
		switch (msg.what) {
		case 1:
			shell.trackProgress();
			break;
		case 6:
			shell.notifyError();
			break;
		case 7:
			shell.stopPlayback();
			shell.errorCode = 2001;
			break;
		case 12:
			shell.loadPauseAd((String) msg.obj);
			break;
		case 13:
			shell.showPauseAd();
			break;
		}
	}
}
