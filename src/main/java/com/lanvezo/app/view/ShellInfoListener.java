/*
 * Tracks buffering from video-view info events, but only while the play state is 4 or 5; other
 * states and other event codes are ignored, and onInfo always returns false.
 */
package com.lanvezo.app.view;

final class ShellInfoListener implements IVideoViewOnInfoListener {
	final VideoViewShell shell;

	ShellInfoListener(VideoViewShell outerShell) {
		shell = outerShell;
	}

	@Override
	public final boolean onInfo(int what, int extra) {
		if (shell.playState == 4 || shell.playState == 5) {
			switch (what) {
			case IVideoView.INFO_BUFFERING_START:
				// The flag makes repeated INFO_BUFFERING_START events count once per buffering span.
				if (!shell.buffering) {
					shell.buffering = true;
					shell.bufferCount = shell.bufferCount + 1;
					if (shell.playerListener != null) {
						shell.playerListener.onBufferStart();
					}
				}
				break;
			case IVideoView.INFO_BUFFERING_END:
				if (shell.buffering) {
					shell.buffering = false;
					// Playback restarts through play2 only if the shell had paused for buffering
					// and the user has not paused it.
					if (shell.pausedForBuffering) {
						shell.onBufferingFinished();
						if (!shell.paused) {
							shell.play2();
						}
					}
					if (shell.playerListener != null) {
						shell.playerListener.onBufferEnd();
					}
				}
				break;
			}
		}
		return false;
	}
}
