/*
 * Info callback that takes what and extra codes and returns a boolean.
 */
package com.lanvezo.app.view;

public interface IVideoViewOnInfoListener {
	boolean onInfo(int what, int extra);
}
