package com.lanvezo.app.login.callback;

/**
 * Result of a live channel URL request.
 */
public interface LiveUrlCallback {
	void onError();

	void onSucceed(String url);
}
