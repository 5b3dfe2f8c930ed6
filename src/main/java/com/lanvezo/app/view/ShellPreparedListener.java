/*
 * Marks the shell prepared, reports the render, then gives the host the duration and video size.
 */
package com.lanvezo.app.view;

import com.lanvezo.app.c.PlayerStats;

final class ShellPreparedListener implements IVideoViewOnPreparedListener {
	final VideoViewShell shell;

	ShellPreparedListener(VideoViewShell outerShell) {
		shell = outerShell;
	}

	@Override
	public final void onPrepared() {
		// This value lets play() and play2() go on, since both return while playState is below 3.
		shell.playState = 3;
		PlayerStats.reportVideoRender();
		if (shell.playerListener != null) {
			shell.playerListener.onPrepared(shell.videoView.getDuration(), shell.videoView.getVideoWidth(),
					shell.videoView.getVideoHeight());
		}
	}
}
