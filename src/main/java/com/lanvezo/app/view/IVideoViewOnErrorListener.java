/*
 * Callback that receives a player error as its what and extra integer codes.
 */
package com.lanvezo.app.view;

public interface IVideoViewOnErrorListener {
	void onError(int what, int extra);
}
