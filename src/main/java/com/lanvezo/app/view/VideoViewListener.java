/*
 * Callbacks a host implements to receive playback, buffering and ad events from the shell.
 */
package com.lanvezo.app.view;

/**
 * Player events VideoViewShell reports to the host, on the main thread.
 */
public interface VideoViewListener {
	void onPrepared(long duration, int videoWidth, int videoHeight);

	void onBufferStart();

	void onBufferEnd();

	void onCompletion();

	/**
	 * errorCode is either the shell's own code with subErrorCode 0, or a player's what and extra
	 * codes passed on unchanged.
	 */
	boolean onError(int errorCode, int subErrorCode);

	void onPlayerClick();

	boolean onNetStreamingReport(int kbps);

	void onAdBegin();

	void onAdEnd();

	void onBufferingUpdate(int percent);

	void onAdCancel();

	void onAdCountDown(int seconds);

	void onPauseAdClick(String url);

	void onPaused();

	void onPausingAdCloseButtonClick();

	/**
	 * show is true when the pause-ad overlay appears and false when a visible overlay is hidden.
	 */
	void onPausingAdShow(boolean show);

	void onPreAdClick(String url);

	void onSeekComplete();
}
