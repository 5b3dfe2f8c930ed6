/*
 * Bundles a list of Items, a title and a ResultCallback, so one object carries both the data and
 * its receiver.
 */
package com.lanvezo.app.login.model;

import com.lanvezo.app.login.Item;
import com.lanvezo.app.login.callback.ResultCallback;

import java.util.ArrayList;

public final class ItemsResult {
	public ArrayList<Item> items;		// 标签列表
	public ResultCallback callback;		// 回调函数
	public String title;				// 标题
}
