/*
 * Fetches the rate list for one vid and fdn code on a background thread. It wraps the items, the
 * vid as title and the caller's callback in an ItemsResult and posts it to the owner's handler as
 * message 1, where ResultHandler picks onResult or onError.
 */
package com.lanvezo.app.login;

import android.os.AsyncTask;
import android.os.Message;

import com.lanvezo.app.login.callback.ResultCallback;
import com.lanvezo.app.login.model.ItemsResult;

import java.util.ArrayList;

final class RateFetchTask extends AsyncTask {
	private final String fdnCode;
	private final ResultCallback listener;
	final PlaybackManager owner;
	private final String vid;
	
	RateFetchTask(PlaybackManager owner, String vid, String fdnCode, ResultCallback listener) {
		super();
		this.owner = owner;
		this.vid = vid;
		this.fdnCode = fdnCode;
		this.listener = listener;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		ItemsResult result = new ItemsResult();
		ArrayList<Item> items = owner.fetchVideoRates(vid, fdnCode);
		result.items = items;
		result.title = vid;
		result.callback = listener;
		return result;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		ItemsResult itemsResult = (ItemsResult) result;
		Message message = new Message();
		message.what = 1;
		message.obj = itemsResult;
		// owner.handler is created by PlaybackManager.initialize, so initialize must have run
		// before this task completes.
		owner.handler.sendMessage(message);
	}
	
	@Override
	protected final void onPreExecute() {
	}
}
