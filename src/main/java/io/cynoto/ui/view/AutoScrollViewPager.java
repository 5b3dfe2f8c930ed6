/*
 * A single runnable posted on the view's own handler drives the paging. startAutoScroll and
 * stopAutoScroll switch the autoScroll flag and add or remove that runnable. dispatchTouchEvent
 * keeps the touching flag current for each tick to read.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves to the next page every few seconds once startAutoScroll is called
 * (wrapping to the first page). A touch holds the scrolling until the finger is lifted.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Milliseconds between steps.
     */
    public static final long DEFAULT_INTERVAL = 4000;

    private long interval = DEFAULT_INTERVAL;
    private boolean autoScroll = false;
    private boolean touching = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after stopAutoScroll ends without reposting.
            if (!autoScroll) {
                return;
            }
            PagerAdapter adapter = getAdapter();
            if (!touching && adapter != null && adapter.getCount() > 1) {
                // The modulo wraps to the first page: with 3 pages and page 2 current, (2 + 1) % 3
                // = 0. With one page or none there is nothing to scroll.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reposted even while touching, so scrolling carries on after the finger is lifted.
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first keeps repeated starts from stacking several runnables.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Down and move set it; up, cancel and any other action clear it.
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The autoScroll flag is left as it is; only the pending tick is dropped, so scrolling
        // restarts only through startAutoScroll.
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
