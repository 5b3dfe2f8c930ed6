package com.lanvezo.base.context;

import android.content.Context;

/**
 * Application context of the SDK, set by VideoViewShell.InitShellApplicationContext.
 */
public final class AppContext {
	private static Context context = null;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static Context getContext() {
		return context;
	}
}
