package com.lanvezo.app.view;

import android.view.SurfaceHolder;

/**
 * Attaches the player to the surface when it is (re)created and detaches it when destroyed.
 */
final class SurfaceCallbackAdapter implements SurfaceHolder.Callback {
	final LocalVideoView view;

	SurfaceCallbackAdapter(LocalVideoView view) {
		this.view = view;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		view.surfaceHolder = holder;
		if (view.mediaPlayer != null) {
			view.mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (view.mediaPlayer != null) {
			view.mediaPlayer.setDisplay(null);
		}
	}
}
