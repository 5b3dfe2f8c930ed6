/*
 * Receives image load outcomes: onReady on success and onFailed on failure.
 */
package com.lanvezo.app.util;

public interface ImageCallback {

	void onReady();

	void onFailed();
}
