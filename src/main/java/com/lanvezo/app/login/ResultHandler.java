/*
 * Turns task results into callback calls on the looper it was built with, which
 * PlaybackManager.initialize sets to the main looper. Message 1 carries a rate list, 2 a live play
 * URL and 3 a value for an AdCallback. A null or empty payload means failure, so the callback gets
 * onError instead of a result. Messages 0 and 4, like any other code, do nothing, and a null
 * callback drops the result without notice.
 */
package com.lanvezo.app.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvezo.app.login.callback.AdCallback;
import com.lanvezo.app.login.callback.LiveUrlCallback;
import com.lanvezo.app.login.callback.ResultCallback;
import com.lanvezo.app.login.model.ItemsResult;
import com.lanvezo.app.login.model.LoginInfo;
import com.lanvezo.app.login.model.TidResult;

import java.util.ArrayList;

final class ResultHandler extends Handler {
	final PlaybackManager owner;
	
	ResultHandler(PlaybackManager owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 4:
			break;
		case 0:
			break;
		case 1:
			ItemsResult itemsResult = (ItemsResult) message.obj;
			ResultCallback callback = itemsResult.callback;
			ArrayList<Item> itemList = itemsResult.items;
			if ( callback != null ) {
				if ( itemList == null || itemList.size() == 0 ) {
					// errorCode is read when the message is handled, from the owner's shared field
					// that the latest fetchVideoRates wrote.
					callback.onError(owner.errorCode);
				} else {
					callback.onResult(itemList);
				}
			}
			break;
		case 2:
			TidResult tidResult = (TidResult) message.obj;
			String url = tidResult.playUrl;
			LiveUrlCallback liveUrlCallback = tidResult.callback;
			if ( liveUrlCallback != null ) {
				if ( url == null || url.length() == 0 ) {
					liveUrlCallback.onError();
				} else {
					liveUrlCallback.onSucceed(url);
				}
			}
			break;
		case 3:
			LoginInfo loginInfo = (LoginInfo) message.obj;
			url = loginInfo.value;
			AdCallback adCallback = loginInfo.callback;
			if ( adCallback != null ) {
				if ( url == null || url.length() == 0 ) {
					adCallback.onError();
				} else {
					adCallback.onSucceed(url);
				}
			}
			break;
		}
	}
}
