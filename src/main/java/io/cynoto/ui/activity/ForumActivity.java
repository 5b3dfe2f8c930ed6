/*
 * Builds a three-tab forum screen in which every tab is a WebViewFragment. Each tab loads one
 * Mobile endpoint URL. tabNames and tabUrls are parallel arrays in the same order, and the first
 * name selects the tab that opens first.
 */
package io.cynoto.ui.activity;

import android.os.Bundle;

import io.cynoto.api.Mobile;
import io.cynoto.ui.activity.base.TabsActivity;
import io.cynoto.ui.fragment.WebViewFragment;

public class ForumActivity extends TabsActivity {
	
	public static final int MIN_SCREEN = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.tabNames = new String[] { "论坛", "我的收藏", "我的帖子" };
		this.tabUrls = new String[] { Mobile.FORUM.getUrl(), Mobile.FORUM_FAV.getUrl(), Mobile.FORUM_MY.getUrl() };
		// 执行初始化
		initId(MIN_SCREEN);
		setTitle("论坛");
		// Both arrays must be set before initView, and its fragment-class array must have the same
		// length and order as the names.
		super.initView(tabNames, new Class[] { WebViewFragment.class,
				WebViewFragment.class, WebViewFragment.class }, tabNames[0]);
	}
}
