/*
 * Draws page dots for a ViewFlow. setViewFlow links the flow, and onMeasure sizes the row from its
 * page count. onScrolled stores the flow's horizontal scroll and width, and onDraw turns these
 * into a fractional page index that places the filled dot between the outlines. setViewFlow must
 * come first, as ViewFlow.setFlowIndicator does, because the count and the fallback position are
 * read from the flow.
 */
package io.cynoto.ui.activity.appinfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles under a ViewFlow: one outline per page, the filled one follows the scroll position.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

    private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels: 4dp, so 8 px at density 2.
     */
    private float mRadius;
    private ViewFlow mViewFlow;
    private int mCurrentScroll;
    /**
     * Width of one page of the flow, the divisor that turns a scroll offset into a page index; it
     * is 0 until the flow has been laid out.
     */
    private int mFlowWidth;

    public CircleFlowIndicator(Context context) {
        super(context);
        init();
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPaintInactive.setStyle(Paint.Style.STROKE);
        mPaintInactive.setColor(Color.WHITE);
        mPaintActive.setStyle(Paint.Style.FILL);
        mPaintActive.setColor(Color.WHITE);
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        mViewFlow = view;
        mFlowWidth = view.getWidth();
        requestLayout();
        invalidate();
    }

    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
        mCurrentScroll = h;
        mFlowWidth = mViewFlow != null ? mViewFlow.getWidth() : 0;
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
        invalidate();
    }

    private int getCount() {
        return mViewFlow == null ? 0 : mViewFlow.getViewsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Each dot takes 2r and each gap between dots r. With r = 8 and 3 pages that is 48 + 16 =
        // 64 px plus padding; the +1 makes up for the float-to-int truncation.
        int wanted = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius) + 1;
        int height = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom()) + 1;
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = 3 * mRadius;
        // Centres the row in the view's width, then steps in one radius to the centre of the first
        // dot.
        float left = (getWidth() - (count * 2 * mRadius + (count - 1) * mRadius)) / 2 + mRadius;
        float y = getPaddingTop() + mRadius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, y, mRadius, mPaintInactive);
        }
        float position = 0;
        if (mFlowWidth > 0) {
            // Scroll divided by page width gives a fractional page. Scroll 720 with width 480
            // gives 1.5, which draws the filled dot halfway between the second and third outlines,
            // which are 3r apart.
            position = (float) mCurrentScroll / mFlowWidth;
        } else if (mViewFlow != null) {
            // Until a width is known, the selected page index is used instead, so the filled dot
            // sits exactly on a whole dot.
            position = mViewFlow.getSelectedItemPosition();
        }
        canvas.drawCircle(left + position * step, y, mRadius, mPaintActive);
    }
}
