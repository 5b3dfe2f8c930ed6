/*
 * Shows three forum pages as tabs over a ViewPager, each page a WebViewFragment loading one URL.
 * onCreateView inflates the layout and finds the TabHost and pager. onActivityCreated then builds
 * one radio button per tab and registers each tab with TabsAdapter. tabNames and tabUrls are
 * parallel arrays paired by index, so they must keep the same length and order.
 */
package io.cynoto.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TabHost;

import zentaria.hi.wifi.R;

import io.cynoto.api.Mobile;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.adapter.TabsAdapter;

public class ForumFragment extends BaseFragment {
	
	public static final int MIN_SCREEN = 3;// 论坛tab的页面数，用作ViewPager的离屏页面上限

	protected TabHost mTabHost;
	protected ViewPager mViewPager;
	protected TabsAdapter mTabsAdapter;
	protected RadioButton[] mTabRadios;
	
	private String[] tabNames = {"论坛","我的收藏","我的帖子"};
	private String[] tabUrls = {Mobile.FORUM.getUrl(),Mobile.FORUM_FAV.getUrl(),Mobile.FORUM_MY.getUrl()};
	
	private View mForumLayout;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		mForumLayout = inflater.inflate(R.layout.layout_fragment_forum,null, false);
		
		mTabHost = (TabHost)mForumLayout.findViewById(android.R.id.tabhost);
		mViewPager = (ViewPager)mForumLayout.findViewById(R.id.pager);
		// The array is sized here but filled only in onActivityCreated. The same array object is
		// handed to TabsAdapter before the loop stores the buttons.
		mTabRadios = new RadioButton[tabNames.length];
		
		mViewPager.setOffscreenPageLimit(MIN_SCREEN);
		
		return mForumLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (io.cynoto.ui.activity.base.CommonActivity)getActivity();
		// setup() must run before tabs are added to a TabHost found by id.
		mTabHost.setup();
		mTabsAdapter = new TabsAdapter(mActivity, this, mTabHost, mViewPager,
				mTabRadios);
		
		for(int i = 0; i < tabNames.length; i++){
			final RadioButton button = (RadioButton) View.inflate(mActivity, R.layout.layout_tab_radio, null);
			button.setText(tabNames[i]);
			mTabRadios[i] = button;
			
			Bundle b = new Bundle();
			// Each page fragment receives its URL and tag name through these arguments.
			b.putString("url", tabUrls[i]);
			b.putString("tagName", tabNames[i]);
			mTabsAdapter.addTab(mTabHost.newTabSpec(tabNames[i]).setIndicator(mTabRadios[i]),
					WebViewFragment.class, b);
		}
		// The first tab is selected by its tag, then the adapter refreshes the tab backgrounds for
		// that selection.
		mTabHost.setCurrentTabByTag(tabNames[0]);
		mTabsAdapter.switchTabBackground(mTabHost);
	}
}
