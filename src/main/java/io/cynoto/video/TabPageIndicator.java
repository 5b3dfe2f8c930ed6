/*
 * Builds one TextView tab per page of the bound ViewPager's adapter, inside a horizontal
 * LinearLayout that this scroll view holds. setViewPager makes the indicator the pager's
 * page-change listener and rebuilds the tabs through notifyDataSetChanged. A rebuild, a tab click
 * and a page swipe all end in setCurrentItem, which records mSelectedIndex, moves the pager, marks
 * the matching tab selected and scrolls it toward the centre. Page events are then passed on to
 * the listener given to setOnPageChangeListener. A pager must be bound first, since setCurrentItem
 * and notifyDataSetChanged both read mViewPager.
 */
package io.cynoto.video;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

/**
 * A row of tabs, one per page of a ViewPager (the adapter's page titles, with its icons when it
 * is an IconPagerAdapter). A click on a tab shows its page; the selected tab follows the pager
 * and is scrolled into view.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * Only child of this scroll view; its wrap-content width lets the row grow wider than the view
     * and scroll.
     */
    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Kept across rebuilds, so a new adapter shows the same tab while that index still exists.
     */
    private int mSelectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // The pager already reports to this indicator, so only the tabs are rebuilt.
        if (mViewPager == view) {
            // Same pager with a new adapter (the tabs are set again from the server): new titles.
            notifyDataSetChanged();
            return;
        }
        // Detaching the old pager stops its page events from changing these tabs.
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedIndex = item;
        mViewPager.setCurrentItem(item);
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            View child = mTabLayout.getChildAt(i);
            boolean selected = i == item;
            child.setSelected(selected);
            if (selected) {
                // Centres the tab: left 300, tab width 100 and view width 400 give 300 - (400 -
                // 100) / 2 = 150, so the tab spans 150 to 250 of the 400 pixels.
                smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.color.video_tab_text));
            // Twelve density-independent pixels turned into pixels, for example 24 px on each side
            // at density 2.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, 0, pad, 0);
            if (iconAdapter != null && iconAdapter.getIconResId(i) != 0) {
                tab.setCompoundDrawablesWithIntrinsicBounds(iconAdapter.getIconResId(i), 0, 0, 0);
            }
            // A final copy, because the click listener must capture a fixed index rather than the
            // loop variable.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Clamps to the last tab, for example selection 5 with 3 pages gives 2; with no pages it
        // becomes -1, and the count check below skips the selection.
        if (mSelectedIndex > count - 1) {
            mSelectedIndex = count - 1;
        }
        if (count > 0) {
            setCurrentItem(mSelectedIndex);
        }
        requestLayout();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tab highlight and scroll follow the swipe before the outside listener hears of it.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }
}
