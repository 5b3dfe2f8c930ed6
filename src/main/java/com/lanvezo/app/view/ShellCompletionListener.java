/*
 * Handles the end of playback for the shell: in play state 3 it only stops playback, clears the
 * picture and runs onPlaybackFinished; otherwise it also notifies the listener and reports
 * statistics.
 */
package com.lanvezo.app.view;

import android.util.Log;

import com.lanvezo.app.tracker.VideoTracker;

final class ShellCompletionListener implements IVideoViewOnCompletionListener {
	final VideoViewShell shell;

	ShellCompletionListener(VideoViewShell outerShell) {
		shell = outerShell;
	}

	@Override
	public final void onCompletion() {
		Log.e("VideoViewShell", String.format("onCompletion()"));
		if (shell.playState == 3) {
			shell.stopPlayback();
			shell.videoView.clearPicture();
			shell.onPlaybackFinished();
		} else {
			shell.stopPlayback();
			shell.onPlaybackFinished();
			// The listener hears about completion only when completionSuppressed is false.
			if (shell.playerListener != null && !shell.completionSuppressed) {
				shell.playerListener.onCompletion();
			}
			// The played time returned by stopSession goes to the end-of-video report together
			// with bufferCount, which is then zeroed so the next session counts from 0.
			long playedTime = VideoTracker.stopSession();
			if (shell.useSecondaryStats) {
				com.lanvezo.app.c.PlayerStats.reportVideoEnd(playedTime, shell.bufferCount);
			} else {
				com.lanvezo.app.c.PlayerStats.reportVideoEnd(playedTime, shell.bufferCount);
			}
			shell.bufferCount = 0;
		}
	}
}
