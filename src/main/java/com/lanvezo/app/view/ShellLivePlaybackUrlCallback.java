/*
 * Handles the result of a live playback URL request for a VideoViewShell. On success it passes the
 * URL to VideoViewShell.openUrl; on failure it sets error code -1003 and calls notifyError. Either
 * result is logged and dropped when the shell's state is 0.
 */
package com.lanvezo.app.view;

import android.util.Log;

import com.lanvezo.app.login.callback.AdCallback;

final class ShellLivePlaybackUrlCallback implements AdCallback {

	ShellLivePlaybackUrlCallback(VideoViewShell videoViewShell) {
		shell = videoViewShell;
	}

	@Override
	public final void onError() {
		if (shell.state == 0) {
			Log.e("VideoViewShell", "already reset");
			return;
		}
		Log.e("VideoViewShell",
				String.format("sdk_task_load_live_playback_url --- onError"));
		shell.errorCode = -1003;
		shell.notifyError();
	}

	@Override
    public final void onSucceed(String url) {
		if(shell.state == 0) {
			Log.e("VideoViewShell", "already reset");
			return;
		}
		Log.e("VideoViewShell", String.format("sdk_task_load_live_playback_url --- onSucceed"));
		VideoViewShell.openUrl(shell, url);
	}

	final VideoViewShell shell;
}
