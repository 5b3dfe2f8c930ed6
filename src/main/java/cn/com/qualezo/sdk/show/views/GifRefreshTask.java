/*
 * Timer task that posts a message with what = 1 to the GIF view's handler, so each refresh is
 * handled on that handler's looper rather than on the Timer thread.
 */
package cn.com.qualezo.sdk.show.views;

import android.os.Message;

import java.util.TimerTask;

class GifRefreshTask extends TimerTask {
	final MplusGifImageView gifView;

	GifRefreshTask(MplusGifImageView imageview) {
		gifView = imageview;
	}

	public void run() {
		Message msg = new Message();
		msg.what = 1;
		gifView.handler.sendMessage(msg);
	}
}
