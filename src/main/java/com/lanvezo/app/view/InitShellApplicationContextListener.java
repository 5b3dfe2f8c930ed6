package com.lanvezo.app.view;

/**
 * Outcome of VideoViewShell.InitShellApplicationContext, called on the main thread.
 */
public interface InitShellApplicationContextListener {
	void onInitComplete();

	void onInitFailed();
}
