/*
 * Builds one child per adapter item up front and lays the children side by side, each as wide as
 * the view, so the scroll X alone decides which page shows. A touch drags the scroll, and on
 * release a Scroller animates to a page chosen by fling speed or by the nearest half.
 * computeScroll steps that animation, and onScrollChanged forwards every offset to the indicator.
 * notifySwitched tells the indicator and the listener about a page change. mCurrentScreen is the
 * page index all of these share, and any adapter change rebuilds every child.
 */
package io.cynoto.ui.activity.appinfo;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * A horizontal pager over an Adapter: one page per item, swiped left and right and snapped to whole
 * pages. A FlowIndicator follows its scroll offsets and page switches.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /**
     * Told when the page in view changes.
     */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    /**
     * Fling speed in pixels per second; above it, a release moves one page whatever distance was
     * dragged.
     */
    private static final int SNAP_VELOCITY = 600;

    private Adapter mAdapter;
    private int mCurrentScreen;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    private boolean mDragging;
    private int mTouchSlop;
    private FlowIndicator mIndicator;
    private ViewSwitchListener mViewSwitchListener;
    /**
     * Any data change or invalidation rebuilds every page from the adapter; no view is reused.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetViews();
        }

        @Override
        public void onInvalidated() {
            resetViews();
        }
    };

    public ViewFlow(Context context) {
        super(context);
        init();
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    /**
     * Moves the observer from the old adapter to the new one, so only the current adapter triggers
     * rebuilds. It then builds the pages and jumps to initialPosition, which setSelection clamps.
     */
    public void setAdapter(Adapter adapter, int initialPosition) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        resetViews();
        setSelection(initialPosition);
    }

    private void resetViews() {
        // Drops every page and asks the adapter for a fresh view per item, with no convertView.
        // addViewInLayout skips a layout request per child, and the final requestLayout asks for
        // one pass covering all of them.
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    // A view without layout params gets MATCH_PARENT both ways; onMeasure forces
                    // each page to the pager's size in any case.
                    lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, lp, true);
            }
        }
        requestLayout();
    }

    /**
     * indicator must be non-null; it is handed this flow at once so it can read the page count.
     */
    public void setFlowIndicator(FlowIndicator indicator) {
        mIndicator = indicator;
        mIndicator.setViewFlow(this);
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        mViewSwitchListener = listener;
    }

    @Override
    public View getSelectedView() {
        // The page index doubles as the child index because children are added in adapter order.
        return (mCurrentScreen >= 0 && mCurrentScreen < getChildCount()) ? getChildAt(mCurrentScreen) : null;
    }

    public int getSelectedItemPosition() {
        return mCurrentScreen;
    }

    public int getViewsCount() {
        return getChildCount();
    }

    @Override
    public void setSelection(int position) {
        // With no pages, only the index is reset: nothing scrolls and no listener is told.
        if (getChildCount() == 0) {
            mCurrentScreen = 0;
            return;
        }
        // Clamps to 0..count-1: with 3 pages, position 7 becomes 2 and -1 becomes 0. Listeners are
        // told even when the index is unchanged.
        mCurrentScreen = Math.max(0, Math.min(position, getChildCount() - 1));
        mScroller.forceFinished(true);
        // Before the first layout getWidth() is 0, so this scrolls to 0; onLayout later scrolls to
        // the stored page once the size is known, since the forced finish leaves the Scroller
        // idle.
        scrollTo(mCurrentScreen * getWidth(), 0);
        notifySwitched();
    }

    private void notifySwitched() {
        View view = getSelectedView();
        if (mIndicator != null) {
            mIndicator.onSwitched(view, mCurrentScreen);
        }
        if (mViewSwitchListener != null) {
            mViewSwitchListener.onSwitched(view, mCurrentScreen);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Every page is measured at exactly the pager's own size, whatever its layout params ask
        // for.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Pages sit edge to edge, with page i starting at i times its width, so scroll X =
            // index × width shows that page.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // When the size changes, keeps the same page in view at the new width, unless a snap
        // animation is still running.
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurrentScreen * (r - l), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionX = ev.getX();
            // A down during a running snap takes the gesture at once, so the finger can catch a
            // moving page.
            mDragging = !mScroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            // The gesture is taken from the children only after the finger passes the touch slop;
            // smaller moves stay with them, as taps.
            if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                mDragging = true;
            }
            break;
        default:
            break;
        }
        // Returning true routes the rest of the gesture to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mLastMotionX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            // A finger moving left (x falling) gives a positive delta, scrolling toward later
            // pages. The result is clamped to 0..(count-1)×width, so 3 pages of 480 px keep the
            // scroll within 0..960.
            int deltaX = (int) (mLastMotionX - x);
            mLastMotionX = x;
            int max = (getChildCount() - 1) * getWidth();
            int target = Math.max(0, Math.min(getScrollX() + deltaX, max));
            scrollTo(target, 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Velocity in pixels per second; a positive value means the finger moved right, toward
            // the previous page.
            mVelocityTracker.computeCurrentVelocity(1000);
            int velocityX = (int) mVelocityTracker.getXVelocity();
            // A fast right fling goes back one page and a fast left fling forward one, except at
            // the first or last page, where the nearest-page rule applies.
            if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
                snapToScreen(mCurrentScreen - 1);
            } else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
                snapToScreen(mCurrentScreen + 1);
            } else {
                int width = Math.max(1, getWidth());
                // Otherwise snaps to the nearest page: scroll 700 at width 480 gives (700 + 240) /
                // 480 = 1. The max(1, …) avoids dividing by zero before layout.
                snapToScreen((getScrollX() + width / 2) / width);
            }
            // The tracker is released at the end of each gesture and obtained again on the next
            // event.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            mDragging = false;
            break;
        default:
            break;
        }
        return true;
    }

    private void snapToScreen(int whichScreen) {
        // Clamped so a computed page beyond either end stays on the first or last page.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration is twice the distance in ms, so a 480 px snap takes 960 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        // Listeners hear only of real page changes; snapping back to the same page is silent.
        boolean switched = whichScreen != mCurrentScreen;
        mCurrentScreen = whichScreen;
        invalidate();
        if (switched) {
            notifySwitched();
        }
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame moves the scroll to its current point and asks for
        // another frame. Each scrollTo reaches onScrollChanged, which feeds the indicator.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (mIndicator != null) {
            mIndicator.onScrolled(h, v, oldh, oldv);
        }
    }
}
