package io.cynoto.utils;

import android.util.Base64;

public class Base64Encoder {

	private Base64Encoder() {
	}

	/**
	 * Standard Base64 of data on one line (no line breaks); null gives "".
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

}
