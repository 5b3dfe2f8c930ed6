package io.cynoto.utils;

import android.util.Log;

/**
 * Short static log calls. Each method writes one line to logcat under its own tag, so the
 * streams can be filtered apart: s = general trace, e = errors, f, h and a = further debug
 * streams. A null message is logged as "null".
 */
public class L {

	private static final String TAG = "cynoto";

	private L() {
	}

	public static void s(String msg) {
		Log.d(TAG + ".s", String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG + ".e", String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag == null ? TAG + ".e" : tag, String.valueOf(msg));
	}

	public static void f(String msg) {
		Log.d(TAG + ".f", String.valueOf(msg));
	}

	public static void h(String msg) {
		Log.d(TAG + ".h", String.valueOf(msg));
	}

	public static void a(String msg) {
		Log.d(TAG + ".a", String.valueOf(msg));
	}

}
