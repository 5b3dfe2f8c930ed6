/*
 * Callback with two outcomes: an integer error code, or a list of Items.
 */
package com.lanvezo.app.login.callback;

import com.lanvezo.app.login.Item;

import java.util.ArrayList;

public interface ResultCallback {
	// 错误回调
	void onError(int errcode);

	// 结果回调函数
	void onResult(ArrayList<Item> items);
}
