/*
 * Single-method callback run once the video view has prepared its media.
 */
package com.lanvezo.app.view;

public interface IVideoViewOnPreparedListener {
	void onPrepared();
}
