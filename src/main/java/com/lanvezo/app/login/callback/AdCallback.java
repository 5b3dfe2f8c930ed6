package com.lanvezo.app.login.callback;

/**
 * Result of a catch-up (schedule entry) URL request.
 */
public interface AdCallback {
	void onError();

	void onSucceed(String url);
}
