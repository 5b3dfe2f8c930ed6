/*
 * Looks up the live play URL for a tid on a background thread. It reuses the owner's tidCache
 * entry while it is younger than cacheTimeout and calls fetchTidInfo otherwise, then posts the
 * result to the owner's handler as message 2.
 */
package com.lanvezo.app.login;

import android.os.AsyncTask;
import android.os.Message;

import com.lanvezo.app.login.callback.LiveUrlCallback;
import com.lanvezo.app.login.model.TidResult;

final class TidFetchTask extends AsyncTask {
	private final LiveUrlCallback listener;
	final PlaybackManager owner;
	private final String tid;
	
	TidFetchTask(PlaybackManager owner, String tid, LiveUrlCallback listener) {
		super();
		this.owner = owner;
		this.tid = tid;
		this.listener = listener;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		long tick = System.currentTimeMillis();
		// Refetches when no entry exists or it is older than the timeout. With 20000 ms, an entry
		// stamped 10000 ms ago is reused and one stamped 25000 ms ago is refetched.
		if ( ! owner.tidCache.containsKey(tid) || tick - owner.tidCache.get(tid).fetchedAt > owner.cacheTimeout ) {
			TidInfoCache cache = owner.fetchTidInfo(tid);
			if ( cache != null ) {
				if ( ! owner.tidCache.containsKey(tid) ) {
					owner.tidCache.put(tid, cache);
				} else {
					// Existing entries are updated field by field, so the map keeps the same
					// object.
					TidInfoCache storage = owner.tidCache.get(tid);
					storage.fetchedAt = cache.fetchedAt;
					storage.playUrl = cache.playUrl;
					storage.schedule = cache.schedule;
				}
			}
		}
		
		// A failed refetch keeps the old entry, so its stale URL is still returned; with no entry
		// the URL is "" and ResultHandler reports an error.
		TidInfoCache record = owner.tidCache.get(tid);
		String url = "";
		if ( record != null ) {
			url = record.playUrl;
		}
		
		TidResult result = new TidResult();
		result.tid = tid;
		result.playUrl = url;
		result.callback = listener;
		return result;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		TidResult tidResult = (TidResult) result;
		Message message = new Message();
		message.what = 2;
		message.obj = tidResult;
		owner.handler.sendMessage(message);
	}
	
	@Override
	protected final void onPreExecute() {
	}
}
