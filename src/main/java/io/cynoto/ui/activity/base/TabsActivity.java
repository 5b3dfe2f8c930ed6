/*
 * Base screen for a ViewPager whose tabs are driven by a TabHost. onCreate inflates
 * layout_taskcenter. Subclasses must then call initId with the tab count, followed by initView
 * with the names, classes and default tag. initId sizes mTabRadios and the off-screen page limit.
 * initView inflates one RadioButton per tab and registers each tab with TabsAdapter. setTitle
 * works only after initId, because titleTextView is found there.
 */
package io.cynoto.ui.activity.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.ui.adapter.TabsAdapter;

/**
 * tab页面
 */
public class TabsActivity extends CommonActivity {

    protected ViewPager mViewPager;
    protected TabHost mTabHost;
    protected TabsAdapter mTabsAdapter;
    /**
     * initView reads exactly this many entries from tabNames and cls, so both arrays need at least
     * minScreen items.
     */
    private int minScreen;
    protected RadioButton[] mTabRadios;
    protected TextView titleTextView;
    protected String[] tabNames;
    protected String[] tabUrls;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.layout_taskcenter);
    }

    @Override
    public void setTitle(String title) {
        setTitle(title, this.getResources().getColor(R.color.white_pure));
    }
    public void setTitle(String title, int color) {
    	Log.i("XML",title+","+color);
        titleTextView.setText(title);
        titleTextView.setTextColor(color);
    }

    public void initId(int minScreen) {
        titleTextView = (TextView) this.findViewById(R.id.header_title);
        nextLayout = (LinearLayout) this.findViewById(R.id.layout_title_right);
		setNextButton(nextLayout);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        this.minScreen = minScreen;
        mTabRadios = new RadioButton[minScreen];
        // Every page is kept alive. For example, with 3 tabs the pager keeps up to 3 pages on each
        // side of the current one.
        mViewPager.setOffscreenPageLimit(minScreen);
    }

    public void initView(String[] tabNames, Class<?>[] cls, String defaultTag) {
        // setup() must run before tabs are added, because this TabHost is found by id rather than
        // supplied by a TabActivity.
        mTabHost.setup();
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager, mTabRadios);
        for (int i = 0; i < minScreen; i++) {
            RadioButton rb = (RadioButton) View.inflate(TabsActivity.this, R.layout.layout_tab_radio, null);
            rb.setText(tabNames[i]);
            mTabRadios[i] = rb;
            Bundle b = new Bundle();
            // Each tab's arguments carry its name under "tagName". "url" is added only when
            // tabUrls has an entry at that index, so tabUrls may be null or shorter than the tab
            // list.
            b.putString("tagName", tabNames[i]);
            if(this.tabUrls != null && this.tabUrls.length > i) {
            	b.putString("url", this.tabUrls[i]);
            }
            mTabsAdapter.addTab(mTabHost.newTabSpec(tabNames[i]).setIndicator(mTabRadios[i]), cls[i], b);
        }
        // defaultTag has to equal one of tabNames, because each tab spec is tagged with its name.
        mTabHost.setCurrentTabByTag(defaultTag);
        mTabsAdapter.switchTabBackground(mTabHost);
    }
}
