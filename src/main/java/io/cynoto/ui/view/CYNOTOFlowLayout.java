/*
 * onMeasure and onLayout walk the children in the same order, skip GONE ones, and count each
 * child's margins in its width and height. Only MarginLayoutParams are accepted, and the
 * generateLayoutParams overrides supply them for XML and code-added children. The row count found
 * in measuring is kept in rows and passed to the listener at the end of each measure.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new row when a child does not fit. After each
 * measure it tells the row listener how many rows it has.
 */
public class CYNOTOFlowLayout extends ViewGroup {

    private haveRowListener rowListener;
    /**
     * Row count from the last measure.
     */
    private int rows = 0;

    public CYNOTOFlowLayout(Context context) {
        super(context);
    }

    public CYNOTOFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CYNOTOFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnhaveRowListener(haveRowListener listener) {
        this.rowListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width there is no limit, so every child goes in one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int widest = 0;
        int rowCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the parent's full specs, with no space counted as
            // used.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The first visible child always opens row 1; a later child opens a new row when
            // adding it would pass maxWidth. Example: maxWidth 100 and children 40, 40 and 40 wide
            // give rows of 80 and 40, so rowCount is 2 and widest is 80.
            if (rowCount == 0 || lineWidth + cw > maxWidth) {
                // The finished row's height and width are recorded before the new row starts; for
                // the first child these are still 0.
                totalHeight += lineHeight;
                widest = Math.max(widest, lineWidth);
                lineWidth = cw;
                lineHeight = ch;
                rowCount++;
            } else {
                lineWidth += cw;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        // The last row is never closed inside the loop, so it is added here; with no visible
        // children all values stay 0.
        totalHeight += lineHeight;
        widest = Math.max(widest, lineWidth);
        // EXACTLY keeps the given width, AT_MOST takes the content width capped at the given size,
        // and UNSPECIFIED takes the content width.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(widest + getPaddingLeft() + getPaddingRight(), widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // With a listener set, it is called on every measure, even when the count has not changed;
        // without one, rows is only updated.
        if (rowCount != rows || rowListener != null) {
            rows = rowCount;
            if (rowListener != null) {
                rowListener.haveRow(rows);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child that does not fit moves to a new row unless it is first in its row. A child
            // wider than the layout therefore gets a row of its own instead of leaving an empty
            // row behind.
            if (x + cw > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                // y advances by the tallest child of the row just finished, margins included.
                y += lineHeight;
                lineHeight = 0;
            }
            // Margins offset the child inside its slot; the slot width cw already includes them.
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
                    y + lp.topMargin + child.getMeasuredHeight());
            x += cw;
            lineHeight = Math.max(lineHeight, ch);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public interface haveRowListener {
        void haveRow(int rows);
    }
}
