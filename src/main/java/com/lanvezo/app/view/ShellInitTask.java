/*
 * Keeps the application context and the listener, runs the blocking initialize in doInBackground,
 * and on the main thread stores its Boolean result in VideoViewShell.initialized before telling
 * the listener.
 */
package com.lanvezo.app.view;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvezo.app.login.PlaybackManager;

/**
 * Runs PlaybackManager.initialize off the main thread and reports the outcome on it.
 */
final class ShellInitTask extends AsyncTask {
	private final Context context;

	private final InitShellApplicationContextListener listener;

	ShellInitTask(Context context, InitShellApplicationContextListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object... args) {
		return PlaybackManager.getInstance().initialize(context);
	}

	@Override
	protected final void onPostExecute(Object result) {
		boolean complete = (Boolean) result;
		// The flag is set before the listener runs, so IsInitializedComplete already gives the
		// outcome inside onInitComplete or onInitFailed.
		VideoViewShell.initialized = complete;
		if (listener != null) {
			if (complete) {
				listener.onInitComplete();
			} else {
				listener.onInitFailed();
			}
		}
	}
}
