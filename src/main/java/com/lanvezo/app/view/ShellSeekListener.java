/*
 * Reacts to seek completion: in play state 3 it restarts the video view, then notifies the player
 * listener if one is set.
 */
package com.lanvezo.app.view;

final class ShellSeekListener implements IVideoViewOnSeekCompleteListener {
	final VideoViewShell shell;

	ShellSeekListener(VideoViewShell outerShell) {
		shell = outerShell;
	}

	@Override
	public final void onSeekComplete() {
		if (shell.playState == 3) {
			shell.videoView.start();
		}
		if (shell.playerListener != null) {
			shell.playerListener.onSeekComplete();
		}
	}
}
