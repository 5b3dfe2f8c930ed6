/*
 * One-shot AsyncTask wrapper that calls Api.call directly. It runs outside the shared pool and
 * without the per-Api lock that the work items take.
 */
package io.cynoto.api;

import android.os.AsyncTask;

import java.util.Map;

/**
 * 通过AsyncTask在后台线程执行Api调用，并在主线程回调结果
 */
public abstract class BackgroundApi {

	public static <T> void call(final Api<T> api, final Map<String, Object> params, final UICallback<T> callback) {
		new AsyncTask<Void, Void, CallResult<T>>() {
			@Override
			protected CallResult<T> doInBackground(Void... paramsVoid) {
				return api.call(params);
			}
			
			@Override
			protected void onPostExecute(CallResult<T> callResult) {
				// A null callback is allowed; the result is then dropped.
				if (callback != null) {
					callback.call(callResult);
				}
			}
			
		}.execute();
	}
}
