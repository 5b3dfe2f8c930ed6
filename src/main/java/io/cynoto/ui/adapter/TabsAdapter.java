/*
 * Tab i and page i always refer to the same TabInfo, because addTab appends to mTabs and to the
 * TabHost in one call. The constructor wires both listeners and installs this object as the
 * pager's adapter, so pages exist only for tabs added through addTab afterwards. Both change paths
 * end in switchTabBackground, which keeps the radio row in step.
 */
package io.cynoto.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Ties a TabHost to a ViewPager: each tab is one fragment page; choosing a tab turns the pager, turning
 * the pager selects the tab, and the tab's radio button shows which one is current.
 * Each page's fragment is created once and kept, so getItem(i) returns the fragment the pager shows.
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {

    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    private final RadioButton[] mTabRadios;
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

    /**
     * Holds the class and arguments of a page's fragment; fragment is filled on the first getItem
     * and reused afterwards.
     */
    static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;
        private Fragment fragment;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * The TabHost needs content for each tab, but the real page lives in the ViewPager, so every
     * tab gets this empty zero-size view.
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * tabRadios may be null; entries are matched to tabs by index.
     */
    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager, RadioButton[] tabRadios) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mTabRadios = tabRadios;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mContext));
        // Appended before the TabHost tab, so the new tab's index equals its position in mTabs.
        mTabs.add(new TabInfo(clss, args));
        mTabHost.addTab(tabSpec);
        // Tells the pager that the page count grew so the new page can be shown.
        notifyDataSetChanged();
    }

    /**
     * Checks the radio button of the current tab and unchecks the others.
     */
    public void switchTabBackground(TabHost tabHost) {
        int current = tabHost.getCurrentTab();
        // With no radio array there is nothing to mark.
        if (mTabRadios == null) {
            return;
        }
        for (int i = 0; i < mTabRadios.length; i++) {
            if (mTabRadios[i] != null) {
                // Exactly the radio at the current index is checked. With radios 0 to 3 and
                // current tab 2, radios 0, 1 and 3 end unchecked; null slots are skipped.
                mTabRadios[i].setChecked(i == current);
            }
        }
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        // The first request creates the fragment from its class name and args; later requests
        // return that same instance.
        if (info.fragment == null) {
            info.fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }
        return info.fragment;
    }

    @Override
    public void onTabChanged(String tabId) {
        // The tab index is used directly as the page index.
        mViewPager.setCurrentItem(mTabHost.getCurrentTab());
        switchTabBackground(mTabHost);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The page index is used directly as the tab index.
        mTabHost.setCurrentTab(position);
        switchTabBackground(mTabHost);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
