/*
 * Implements View.OnTouchListener to forward each gesture to one TouchListener as a down, in-range
 * moves, and then either up followed by click or a single cancel. The cancelled flag, reset on
 * each ACTION_DOWN, is the only state kept between events; release drops the listener so later
 * touches go back to the view.
 */
package com.elderix.sdk.ui.view.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns raw touches into press, release and click. A touch that moves further than the click
 * range from where it went down is cancelled and gives no click.
 */
public class TouchHandler implements View.OnTouchListener {

    public interface TouchListener {

        void onDown(View view);

        void onUp(View view);

        void onMove(View view);

        void onCancel(View view);

        void onClick(View view);
    }

    private final int clickRange;

    private TouchListener listener;

    private float downX = 0;

    private float downY = 0;

    private boolean cancelled = false;

    public TouchHandler(int clickRange, TouchListener listener) {
        this.clickRange = clickRange;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (listener == null) return false;

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            cancelled = false;
            listener.onDown(v);
            break;
        case MotionEvent.ACTION_MOVE:
            if (cancelled) break;
            // Each axis is checked on its own: with a range of 10, moving 8 right and 8 down still
            // counts as in range.
            if (Math.abs(event.getX() - downX) > clickRange || Math.abs(event.getY() - downY) > clickRange) {
                cancelled = true;
                listener.onCancel(v);
            } else {
                listener.onMove(v);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (cancelled) break;
            // onUp comes before onClick; after a cancel neither is sent.
            listener.onUp(v);
            listener.onClick(v);
            break;
        case MotionEvent.ACTION_CANCEL:
            if (!cancelled) {
                cancelled = true;
                listener.onCancel(v);
            }
            break;
        default:
            break;
        }

        // Returning true consumes the event, so this listener keeps receiving the rest of the
        // gesture.
        return true;
    }

    public void release() {
        listener = null;
    }
}
