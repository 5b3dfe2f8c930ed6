/*
 * Routes video-view errors: in play state 2 it posts messages 7 then 6 to the shell's handler, and
 * in any other state it passes what and extra to handleError.
 */
package com.lanvezo.app.view;

import android.util.Log;

final class ShellErrorListener implements IVideoViewOnErrorListener {
	final VideoViewShell shell;

	ShellErrorListener(VideoViewShell outerShell) {
		shell = outerShell;
	}

	@Override
	public final void onError(int what, int extra) {
		Log.e("VideoViewShell", String.format("onError(%d, %d)", Integer.valueOf(what), Integer.valueOf(extra)));
		if (shell.playState == 2) {
			shell.handler.sendEmptyMessage(7);
			shell.handler.sendEmptyMessage(6);
		} else {
			shell.handleError(what, extra);
		}
	}
}
