/*
 * Keeps only the children that cover the visible width, taking views from the adapter and
 * recycling those scrolled off. Drags, flings and scrollBy only change nextOffset or start the
 * Scroller, then request a layout. onLayout applies the new offset by removing, adding and
 * shifting children by one dx, and re-posts layouts while an animation runs. scrollStart holds the
 * offset where a scroll began until settle, after an optional snap, passes it to onCardScrolled.
 * Offsets stay within 0 to maxOffset.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Horizontally scrolling list of adapter views, laid out left to right with their measured widths.
 * Drags and flings scroll it, a tap clicks the item under the finger, and scrollBy(dx, duration)
 * animates a scroll. When a scroll settles, onCardScrolled reports the offsets it went between.
 */
public class HorizontalListView extends AdapterView<Adapter> {

    protected ListAdapter adapter = null;

    /**
     * Current scroll position in pixels from the first item's left edge.
     */
    protected int scrollOffset = 0;

    /**
     * Scroll offset the next layout moves to; gestures and the Scroller write it and onLayout
     * copies it into scrollOffset.
     */
    private int nextOffset = 0;

    /**
     * Largest allowed scroll offset; unbounded until the last adapter item is added, and 0 when
     * centred content must not scroll.
     */
    private int maxOffset = Integer.MAX_VALUE;

    /**
     * Adapter index of the item just left of the first child, -1 when the first child is item 0.
     */
    private int leftIndex = -1;

    private int rightIndex = 0;

    /**
     * Left position of the first child, without centerOffset.
     */
    private int displayOffset = 0;

    private int centerOffset = 0;

    /**
     * scrollOffset when the current scroll began, -1 when no report is pending.
     */
    private int scrollStart = -1;

    private boolean snapEnabled = false;

    private boolean dataChanged = false;

    private boolean touching = false;

    private final Scroller scroller;

    private final GestureDetector gestureDetector;

    private final Queue<View> recycled = new LinkedList<View>();

    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Keeps the scroll position: onLayout rebuilds the children at the current offset,
            // while onInvalidated returns to the start.
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                markScrollStart();
                // distanceX is positive when the finger moves left, which moves the content
                // forward.
                nextOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                markScrollStart();
                // Velocity is negated because the offset grows as the content moves left; the
                // fling stays within 0 to maxOffset.
                scroller.fling(nextOffset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // Child 0 is adapter item leftIndex + 1: with leftIndex 2, the child at i
                        // 2 is position 5.
                        int position = leftIndex + 1 + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setListAdapter((ListAdapter) adapter);
    }

    public void setListAdapter(ListAdapter listAdapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = listAdapter;
        if (this.adapter != null) this.adapter.registerDataSetObserver(observer);
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public void setSnapEnabled(boolean enabled) {
        this.snapEnabled = enabled;
    }

    /**
     * True when a drag of this many pixels counts as a scroll rather than a tap.
     */
    public boolean isBeyondTouchSlop(int distance) {
        return distance > touchSlop;
    }

    /**
     * With centering on, content narrower than the list (totalWidth) is centred and does not
     * scroll; otherwise it starts at the left edge.
     */
    public void applyAutoCenter(boolean enabled, int totalWidth) {
        // Before the first layout getWidth() is 0, so the width from the layout params is used
        // instead.
        int width = getWidth() > 0 ? getWidth() : (getLayoutParams() != null ? getLayoutParams().width : 0);
        // For width 1080 and content 600, centerOffset is 240 and maxOffset becomes 0, so the
        // content sits centred and cannot scroll.
        centerOffset = (enabled && totalWidth > 0 && totalWidth < width) ? (width - totalWidth) / 2 : 0;
        if (centerOffset > 0) maxOffset = 0;
        requestLayout();
    }

    /**
     * Scrolls dx pixels over duration milliseconds.
     */
    @Override
    public void scrollBy(int dx, int duration) {
        markScrollStart();
        scroller.startScroll(nextOffset, 0, dx, 0, duration);
        requestLayout();
    }

    /**
     * Called when a scroll has settled, with the offset it ended at and the one it started from.
     */
    protected void onCardScrolled(int to, int from) {
    }

    private void markScrollStart() {
        // Only the first start counts, so drags, flings and snaps before a settle are reported as
        // one span.
        if (scrollStart == -1) scrollStart = scrollOffset;
    }

    private synchronized void reset() {
        leftIndex = -1;
        rightIndex = 0;
        displayOffset = 0;
        scrollOffset = 0;
        nextOffset = 0;
        maxOffset = Integer.MAX_VALUE;
        scrollStart = -1;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Set before the children and the detector see the event, so settle cannot snap in the
        // middle of a gesture.
        if (action == MotionEvent.ACTION_DOWN) touching = true;
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // The detector has already handled ACTION_UP here, so a fling it started keeps the
            // scroller running and onLayout settles once the fling ends.
            if (scroller.isFinished()) settle();
        }
        return handled;
    }

    /**
     * Once the finger is up and no animation runs: snaps to an item edge if enabled, else reports
     * the finished scroll.
     */
    private void settle() {
        if (touching) return;
        if (snapEnabled && getChildCount() > 0 && scroller.isFinished()) {
            View first = getChildAt(0);
            // Snap to whichever of the first two items is nearer the left edge.
            int dx = first.getRight() - centerOffset < first.getWidth() / 2 ? first.getRight() - centerOffset : first.getLeft() - centerOffset;
            // For a 300-pixel first item at left -200 with centerOffset 0, its right edge 100 is
            // under half its width, so dx is 100 and the next item moves to the edge; at left -100
            // dx is -100. The step is capped so the snap cannot pass maxOffset.
            dx = Math.min(dx, maxOffset - nextOffset);
            if (dx != 0) {
                scroller.startScroll(nextOffset, 0, dx, 0, 200);
                requestLayout();
                return;
            }
        }
        if (scrollStart != -1 && scroller.isFinished()) {
            int from = scrollStart;
            scrollStart = -1;
            if (from != scrollOffset) onCardScrolled(scrollOffset, from);
        }
    }

    private void addAndMeasure(View child, int index) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        // An explicit width is used exactly; otherwise the item may be up to the list's width.
        // Height always matches the list.
        int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        child.measure(widthSpec, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (adapter == null) return;

        if (dataChanged) {
            int old = scrollOffset;
            reset();
            // reset rebuilds from item 0 with scrollOffset 0, so this layout scrolls by the whole
            // old offset and the list returns to where it was.
            nextOffset = old;
            dataChanged = false;
        }

        if (scroller.computeScrollOffset()) {
            nextOffset = scroller.getCurrX();
        }

        if (nextOffset < 0) {
            nextOffset = 0;
            scroller.forceFinished(true);
        }
        if (nextOffset > maxOffset) {
            nextOffset = maxOffset;
            scroller.forceFinished(true);
        }

        // Children move by dx: scrollOffset 100 and nextOffset 130 give dx -30, shifting every
        // child 30 pixels left.
        int dx = scrollOffset - nextOffset;

        // Removal, filling and positioning all use the current child positions plus dx, so
        // scrollOffset is updated only after them.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);

        scrollOffset = nextOffset;

        if (!scroller.isFinished()) {
            // While the scroller runs, each layout posts the next one, which drives the animation
            // frame by frame.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        } else {
            settle();
        }
    }

    private void fillList(int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) edge = child.getRight();
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) edge = child.getLeft();
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        while (rightEdge + dx < getWidth() && rightIndex < adapter.getCount()) {
            View child = adapter.getView(rightIndex, recycled.poll(), this);
            addAndMeasure(child, -1);
            rightEdge += child.getMeasuredWidth();

            // maxOffset is where the last item's right edge meets the list's right edge: at
            // scrollOffset 0, with the last item ending at 1500 in a 1080-wide list, it is 420.
            if (rightIndex == adapter.getCount() - 1) {
                maxOffset = Math.max(0, scrollOffset + rightEdge - getWidth());
            }
            rightIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        // Items are added on the left while a gap remains between centerOffset and the shifted
        // first child.
        while (leftEdge + dx > centerOffset && leftIndex >= 0) {
            View child = adapter.getView(leftIndex, recycled.poll(), this);
            addAndMeasure(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftIndex--;
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            recycled.offer(child);
            removeViewInLayout(child);
            leftIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycled.offer(child);
            removeViewInLayout(child);
            // Lowered so the removed item is added again when it scrolls back in.
            rightIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            displayOffset += dx;
            int left = displayOffset + centerOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int width = child.getMeasuredWidth();
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
    }
}
