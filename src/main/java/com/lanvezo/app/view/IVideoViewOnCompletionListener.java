/*
 * Single-method callback run when the video view finishes playing its media.
 */
package com.lanvezo.app.view;

public interface IVideoViewOnCompletionListener {
	void onCompletion();
}
