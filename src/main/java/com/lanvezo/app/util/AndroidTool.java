package com.lanvezo.app.util;

import android.content.Context;

import java.io.File;

public final class AndroidTool {
	/** The app's databases folder on external storage, created when missing. */
	public static File GetDatabaseDir(Context context) {
		return context.getExternalFilesDir("databases");
	}
}
