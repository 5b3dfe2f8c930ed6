/*
 * Lets the first child be dragged down to ask for a refresh. onInterceptTouchEvent takes over the
 * gesture only when the child is at its top and the finger has moved down past the touch slop.
 * onTouchEvent then moves the child by half the finger travel and, on release, starts refreshing
 * if that pull reached refreshHeight, or springs back otherwise. pullDistance is shared with
 * dispatchDraw, which draws the refresh drawable in the gap above the child, and with
 * SmartisanDrawable through the package getters. While refreshing, the child is held at
 * refreshHeight and pulling is blocked until setRefreshing(false).
 */
package io.cynoto.ui.view.pulltorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh container for one content view: pulling the content down (when it is at its
 * top) past a threshold and letting go starts refreshing and tells the OnRefreshListener; the
 * refresh drawable is drawn above the content while pulling or refreshing.
 */
public class PullRefreshLayout extends FrameLayout {

    /**
     * Refresh threshold and the offset held while refreshing, in dp; at density 2 it is 128 px.
     */
    private static final int REFRESH_HEIGHT_DP = 64;

    private OnRefreshListener listener;
    private Drawable refreshDrawable;
    /**
     * Kept so that a drawable set later gets the same colours; defaults to gray.
     */
    private int[] colorSchemeColors = new int[] { Color.GRAY };
    private boolean refreshing = false;
    /**
     * When false, neither intercepting nor onTouchEvent does any pulling, whereas isEnabled only
     * blocks intercepting.
     */
    private boolean touchable = true;
    private boolean dragging = false;
    private float initialY;
    /**
     * Current offset of the child in px; 0 when at rest.
     */
    private int pullDistance = 0;
    private final int refreshHeight;
    private final int touchSlop;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, REFRESH_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            // Forwarded to the current drawable; setRefreshDrawable applies the stored colours
            // too, so the two calls can come in either order.
            colorSchemeColors = colors;
            if (refreshDrawable instanceof SmartisanDrawable) {
                ((SmartisanDrawable) refreshDrawable).setColorSchemeColors(colors);
            }
        }
    }

    public int[] getColorSchemeColors() {
        return colorSchemeColors;
    }

    public void setRefreshDrawable(Drawable drawable) {
        this.refreshDrawable = drawable;
        if (drawable instanceof SmartisanDrawable) {
            ((SmartisanDrawable) drawable).setColorSchemeColors(colorSchemeColors);
        }
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        setRefreshing(refreshing, false);
    }

    /**
     * @param notify true also tells the OnRefreshListener when refreshing starts
     */
    public void setRefreshing(boolean refreshing, boolean notify) {
        // Setting the current state again does nothing, so the listener is not called twice and
        // the spin is not restarted.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        // Moves the child straight to its refreshing or resting place, with no animation.
        pullDistance = refreshing ? refreshHeight : 0;
        View target = getTarget();
        if (target != null) {
            target.setTranslationY(pullDistance);
        }
        if (refreshDrawable instanceof SmartisanDrawable) {
            if (refreshing) {
                ((SmartisanDrawable) refreshDrawable).start();
            } else {
                ((SmartisanDrawable) refreshDrawable).stop();
            }
        }
        invalidate();
        // Only starting a refresh notifies, and only when asked; a user release passes true, while
        // setRefreshing(boolean) passes false.
        if (refreshing && notify && listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Package-private so SmartisanDrawable can work out its arc length.
     */
    int getRefreshHeight() {
        return refreshHeight;
    }

    int getPullDistance() {
        return pullDistance;
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        if (target == null) {
            return false;
        }
        if (target instanceof AbsListView) {
            AbsListView list = (AbsListView) target;
            // An empty list counts as being at its top; otherwise the list can still scroll up
            // when a later row is first or the first row's top is above the top padding.
            return list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0
                    || list.getChildAt(0).getTop() < list.getPaddingTop());
        }
        return target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While any of these holds, touches go to the child.
        if (!touchable || !isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond the slop starts a pull; upward moves leave dragging
                // false.
                if (ev.getY() - initialY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        // Returning true takes the rest of the gesture into onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchable || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child consumed the down event; returning true asks for the rest
                // of the gesture.
                initialY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half the finger travel, clamped to 0..2*refreshHeight. Example: with
                // refreshHeight 128, a finger 300 px below initialY gives 150, so releasing starts
                // refreshing; 200 px gives 100, which springs back. initialY is the down position,
                // so the travel includes the slop.
                pullDistance = (int) Math.max(0, Math.min(refreshHeight * 2, (ev.getY() - initialY) / 2));
                View target = getTarget();
                if (target != null) {
                    target.setTranslationY(pullDistance);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (pullDistance >= refreshHeight) {
                    setRefreshing(true, true);
                } else {
                    pullDistance = 0;
                    View t = getTarget();
                    if (t != null) {
                        t.setTranslationY(0);
                    }
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshDrawable != null && pullDistance > 0) {
            // The drawable grows with the pull up to refreshHeight and is centred in the gap above
            // the child. Example: width 720, refreshHeight 128 and pullDistance 64 give bounds
            // (328, 0, 392, 64); pullDistance 200 gives (296, 36, 424, 164).
            int size = Math.min(refreshHeight, pullDistance);
            int left = (getWidth() - size) / 2;
            refreshDrawable.setBounds(left, (pullDistance - size) / 2, left + size, (pullDistance + size) / 2);
            refreshDrawable.draw(canvas);
            if (refreshing) {
                // Redraws every animation frame while refreshing, which is what moves the
                // time-based spin in SmartisanDrawable.
                postInvalidateOnAnimation();
            }
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
