/*
 * Handles the result of a live URL request for a VideoViewShell. On success it passes the URL to
 * openUrl; on failure it sets error code -1003 and calls notifyError. Either result is dropped
 * with a log when the shell's state is 0.
 */
package com.lanvezo.app.view;

import android.util.Log;

import com.lanvezo.app.login.callback.LiveUrlCallback;

final class ShellLiveUrlCallback implements LiveUrlCallback {

	ShellLiveUrlCallback(VideoViewShell videoViewShell) {
		shell = videoViewShell;
	}

	@Override
	public final void onError() {
		if (shell.state == 0) {
			Log.e("VideoViewShell", "already reset");
			return;
		}
		Log.e("VideoViewShell",
				String.format("sdk_task_load_live_url --- onError"));
		shell.errorCode = -1003;
		shell.notifyError();
	}

	@Override
	public final void onSucceed(String url) {
		if (shell.state == 0) {
			Log.e("VideoViewShell", "already reset");
			return;
		}
		Log.e("VideoViewShell",
				String.format("sdk_task_load_live_url --- onSucceed"));
		VideoViewShell.openUrl(shell, url);
	}

	final VideoViewShell shell;
}
