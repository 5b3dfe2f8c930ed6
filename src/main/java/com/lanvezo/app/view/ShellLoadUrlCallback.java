/*
 * Handles the result of a URL list request for a VideoViewShell. A result list is stored on the
 * shell and the selected item's name is opened; an error clears the list and passes the returned
 * code to notifyError. Results arriving after the shell's state is 0 are ignored.
 */
package com.lanvezo.app.view;

import android.util.Log;

import com.lanvezo.app.login.Item;
import com.lanvezo.app.login.callback.ResultCallback;

import java.util.ArrayList;

final class ShellLoadUrlCallback implements ResultCallback {

	ShellLoadUrlCallback(VideoViewShell shell) {
		this.shell = shell;
	}

	@Override
    public final void onError(int code) {
		if(shell.state == 0) {
			Log.e("VideoViewShell", "already reset");
			return;
		}
		Log.e("VideoViewShell", String.format("sdk_task_load_url --- onError"));
		shell.urlList = null;
		shell.errorCode = code;
		shell.notifyError();
	}

	@Override
	public final void onResult(ArrayList<Item> list) {
		if(shell.state == 0) {
			Log.e("VideoViewShell", "already reset");
			return;
		}
		Log.e("VideoViewShell", String.format("sdk_task_load_url --- onSucceed"));
		shell.urlList = list;
		// An index beyond the list is clamped to the last item; for example, urlIndex 5 with three
		// items becomes 2.
		if(shell.urlIndex >= shell.urlList.size()) {
			shell.urlIndex = shell.urlList.size() - 1;
		}
		String videoName = list.get(shell.urlIndex).name;
		VideoViewShell.openUrl(shell, videoName);
	}

	final VideoViewShell shell;
}
