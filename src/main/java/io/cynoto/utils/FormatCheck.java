package io.cynoto.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input format checks of the login and register screens.
 */
public class FormatCheck {

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	private FormatCheck() {
	}

	public static boolean isMobile(String phone) {
		return !TextUtils.isEmpty(phone) && MOBILE.matcher(phone).matches();
	}

	/**
	 * True when the password's length is between min and max, both included.
	 */
	public static boolean verifyPasswdFormat(String passwd, int min, int max) {
		return passwd != null && passwd.length() >= min && passwd.length() <= max;
	}

}
