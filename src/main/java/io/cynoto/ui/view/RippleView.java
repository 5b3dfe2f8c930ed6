/*
 * Draws a translucent circle that grows from the last touch point after each click, on top of
 * whatever children the layout holds. onTouchEvent records the ACTION_DOWN position. performClick
 * runs the normal click listener, passes the tap on as an item click when the parent is an
 * AdapterView, and then starts the ripple. The frame runnable repaints every 16 ms until 200 ms
 * have passed since rippleStart. dispatchDraw computes the radius from the elapsed time, so the
 * circle's size does not depend on how many frames actually ran.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that draws a ripple from the touch point when it is clicked. The click
 * listener runs first; once the ripple has spread over the view, the ripple-complete listener
 * (if one is set) is told.
 */
public class RippleView extends RelativeLayout {

    /**
     * Delay between repaints in ms; with the 200 ms duration that gives about 12 frames per
     * ripple.
     */
    private static final int FRAME_TIME = 16;
    private static final int RIPPLE_DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRippleCompleteListener onRippleCompleteListener;
    /**
     * Last touch-down point in view coordinates; -1 means no touch has been seen yet, and
     * startRipple then uses the centre.
     */
    private float x = -1;
    private float y = -1;
    private long rippleStart;
    /**
     * Read by dispatchDraw; only the frame runnable clears it, once the duration has passed.
     */
    private boolean animationRunning = false;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Time is up: the flag is cleared and one more invalidate erases the circle before the
            // listener is told.
            if (System.currentTimeMillis() - rippleStart >= RIPPLE_DURATION) {
                animationRunning = false;
                invalidate();
                if (onRippleCompleteListener != null) {
                    onRippleCompleteListener.onComplete(RippleView.this);
                }
            } else {
                invalidate();
                postDelayed(this, FRAME_TIME);
            }
        }
    };

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Alpha 60 of 255, about 24% opaque black.
        paint.setColor(Color.argb(60, 0, 0, 0));
        setWillNotDraw(false);
        // View.onTouchEvent only turns taps into performClick on clickable views, so the ripple
        // works even with no click listener set.
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.onRippleCompleteListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // The click listener runs before the item click and the ripple, and its result is what
        // this method returns.
        boolean handled = super.performClick();
        // A row of a list takes the tap itself, so it passes it on as the list's item click (before the ripple ends).
        if (getParent() instanceof AdapterView && ((AdapterView<?>) getParent()).getOnItemClickListener() != null) {
            AdapterView<?> list = (AdapterView<?>) getParent();
            int position = list.getPositionForView(this);
            list.getOnItemClickListener().onItemClick(list, this, position, list.getItemIdAtPosition(position));
        }
        startRipple();
        return handled;
    }

    private void startRipple() {
        // Later clicks without a new touch, such as a performClick call from code, reuse the last
        // recorded point.
        if (x < 0 || y < 0) {
            x = getWidth() / 2f;
            y = getHeight() / 2f;
        }
        // Removes a pending frame, so a second click restarts the ripple instead of running two
        // frame chains at once.
        removeCallbacks(frame);
        rippleStart = System.currentTimeMillis();
        animationRunning = true;
        postDelayed(frame, FRAME_TIME);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The circle is drawn after the children, so it sits on top of them.
        super.dispatchDraw(canvas);
        if (animationRunning) {
            // Example: 100 ms after the start the progress is 0.5, and in a 300x200 view the
            // radius is 150 px. Math.min stops the radius at the longer side when a draw comes
            // late.
            float progress = Math.min(1f, (System.currentTimeMillis() - rippleStart) / (float) RIPPLE_DURATION);
            float radius = progress * Math.max(getWidth(), getHeight());
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }
}
