/*
 * Single-method callback run when a seek on the video view has finished.
 */
package com.lanvezo.app.view;

public interface IVideoViewOnSeekCompleteListener {
	void onSeekComplete();
}
