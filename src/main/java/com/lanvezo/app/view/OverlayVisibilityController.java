/*
 * Image-load callback for the shell's overlay: when the image is ready and the shell is paused it
 * posts message 13 to the shell's handler; on failure it hides the overlay view.
 */
package com.lanvezo.app.view;

import android.view.View;

import com.lanvezo.app.util.ImageCallback;

final class OverlayVisibilityController implements ImageCallback {
	final VideoViewShell shell;

	OverlayVisibilityController(VideoViewShell outerShell) {
		shell = outerShell;
	}

	@Override
	public final void onReady() {
		if (shell.overlayView != null && shell.overlayImage != null && shell.paused) {
			shell.handler.sendEmptyMessage(13);
		}
	}

	@Override
	public final void onFailed() {
		if (shell.overlayView != null && shell.overlayImage != null && shell.overlayView != null) {
			shell.overlayView.setVisibility(View.GONE);
		}
	}
}
