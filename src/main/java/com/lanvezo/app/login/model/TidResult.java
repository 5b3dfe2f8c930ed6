package com.lanvezo.app.login.model;

import com.lanvezo.app.login.callback.LiveUrlCallback;

/**
 * Result of TidFetchTask; playUrl is empty when the channel has none.
 */
public final class TidResult {
	public String tid;
	public String playUrl;
	public LiveUrlCallback callback;
}
