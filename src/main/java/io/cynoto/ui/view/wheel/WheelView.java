/*
 * A ScrollView over a column of equal-height rows. setItems and setOffset rebuild the rows with
 * offset blank rows above and below the items and size the view to 2*offset+1 rows, so scrollY /
 * itemHeight is the index of the item in the middle row. After the finger lifts, scrollCheck polls
 * the scroll position every 50 ms until it stops changing, then smooth-scrolls to the nearest row
 * and selects it. select stores the index, recolours the rows and calls the listener. setSeletion
 * selects at once and posts its scroll.
 */
package io.cynoto.ui.view.wheel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: shows offset * 2 + 1 rows, the middle one being the selection. When
 * scrolling stops it snaps to the nearest row and reports the selected index (in the list
 * given to setItems) and text.
 */
public class WheelView extends ScrollView {

    /**
     * Row height in dp, converted once in the constructor.
     */
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int CHECK_DELAY = 50;

    /**
     * The ScrollView's single child, which holds all the rows.
     */
    private final LinearLayout views;
    private final List<String> items = new ArrayList<String>();
    /**
     * Blank rows on each side of the list; also the number of rows visible above and below the
     * middle.
     */
    private int offset = 1;
    private int itemHeight;
    private int selectedIndex = 0;
    /**
     * Scroll position at the previous check; reset to -1 on release so the first check does not
     * compare against a position from an earlier gesture.
     */
    private int lastScrollY = -1;
    private OnWheelViewListener onWheelViewListener;

    private final Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            // Still moving, as in a fling: remember the position and check again later.
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, CHECK_DELAY);
                return;
            }
            // Nearest row. Example: itemHeight 80 and scrollY 170 give round(2.125) = 2, so it
            // scrolls to 160 and selects item 2; the clamp keeps the index within the items.
            int index = itemHeight == 0 ? 0 : Math.round(y / (float) itemHeight);
            index = Math.max(0, Math.min(items.size() - 1, index));
            smoothScrollTo(0, index * itemHeight);
            select(index);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
    }

    public void setOffset(int offset) {
        // Negative offsets become 0.
        this.offset = Math.max(0, offset);
        refresh();
    }

    public int getOffset() {
        return offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Selection goes back to the first item, and the rows are rebuilt.
        selectedIndex = 0;
        refresh();
    }

    public void setSeletion(final int position) {
        // Out-of-range positions are ignored and leave the selection as it was.
        if (position < 0 || position >= items.size()) {
            return;
        }
        // posted, so the scroll comes after the layout of the rows; before it ScrollView clamps it to 0
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * itemHeight);
            }
        });
        // The selection and the listener call happen at once; only the scroll waits for the posted
        // runnable.
        select(position);
    }

    public String getSeletedItem() {
        // Null when there are no items.
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.onWheelViewListener = listener;
    }

    private void refresh() {
        views.removeAllViews();
        List<String> shown = new ArrayList<String>();
        // Blank rows let the first and last items reach the middle row.
        for (int i = 0; i < offset; i++) {
            shown.add("");
        }
        shown.addAll(items);
        for (int i = 0; i < offset; i++) {
            shown.add("");
        }
        for (String text : shown) {
            TextView tv = new TextView(getContext());
            // A fixed row height keeps item i at scroll position i * itemHeight.
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setGravity(Gravity.CENTER);
            tv.setText(text);
            views.addView(tv);
        }
        // Example: offset 1 and 80 px rows make the view 240 px tall, with three rows visible.
        LayoutParamsHolder.setHeight(this, itemHeight * (offset * 2 + 1));
        highlight();
    }

    private void select(int index) {
        selectedIndex = index;
        highlight();
        if (onWheelViewListener != null && !items.isEmpty()) {
            // Called on every select, even when the index did not change.
            onWheelViewListener.onSelected(index, items.get(index));
        }
    }

    private void highlight() {
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            // The blank rows shift the child index of the selected item; that row gets the accent
            // colour and all the others get grey.
            tv.setTextColor(i == selectedIndex + offset ? Color.parseColor("#0288CE") : Color.parseColor("#BBBBBB"));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Each release restarts the snap check.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            lastScrollY = -1;
            removeCallbacks(scrollCheck);
            postDelayed(scrollCheck, CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    /** Sets this view's height once it has layout params. */
    private static class LayoutParamsHolder {
        /**
         * With layout params, the height is written into them and a layout is requested; without
         * them, for example before the view is added to a parent, only the minimum height is set.
         */
        static void setHeight(ScrollView view, int height) {
            if (view.getLayoutParams() != null) {
                view.getLayoutParams().height = height;
                view.requestLayout();
            } else {
                view.setMinimumHeight(height);
            }
        }
    }

    /**
     * A class with an empty default onSelected; callers subclass it and override the method.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }
}
