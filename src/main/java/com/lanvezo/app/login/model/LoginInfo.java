/*
 * Carrier of four strings and an AdCallback. CodeLookupTask fills these with the channel, the
 * found URL, the day and the time.
 */
package com.lanvezo.app.login.model;

import com.lanvezo.app.login.callback.AdCallback;

public final class LoginInfo {
	public String account;
	public String value;
	public String code;
	public String title;
	public AdCallback callback;
}
