/*
 * Draws a progress arc inside its bounds with a 4 px stroke, in the first scheme colour. While not
 * running, the sweep follows the layout's pull distance against its refresh height. After start it
 * draws a fixed 270° arc whose start angle comes from the time since start, so the arc turns only
 * when its owner redraws it.
 */
package io.cynoto.ui.view.pulltorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The refresh indicator of a PullRefreshLayout: an arc that grows with the pull and spins while
 * refreshing, in the layout's first scheme colour.
 */
public class SmartisanDrawable extends Drawable implements Animatable {

    /**
     * ms for one full turn of the spinning arc.
     */
    private static final long ROUND_TIME = 1000;

    private final PullRefreshLayout layout;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean running = false;
    private long startTime;

    public SmartisanDrawable(Context context, PullRefreshLayout layout) {
        this.layout = layout;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GRAY);
    }

    public void setColorSchemeColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            paint.setColor(colors[0]);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (getBounds().isEmpty()) {
            return;
        }
        oval.set(getBounds());
        // Keeps the 4 px stroke inside the bounds instead of cut off at the edge.
        oval.inset(8, 8);
        if (running) {
            // Example: 250 ms after start the arc begins at 90°, pointing down; at 1000 ms it is
            // back at 0.
            float angle = ((SystemClock.uptimeMillis() - startTime) % ROUND_TIME) * 360f / ROUND_TIME;
            canvas.drawArc(oval, angle, 270, false, paint);
        } else {
            // Sweeps clockwise from the top as a share of refreshHeight: a pull of 64 out of 128
            // draws half a ring, and no layout or a zero height draws a full ring.
            float percent = layout == null || layout.getRefreshHeight() == 0 ? 1f
                    : Math.min(1f, layout.getPullDistance() / (float) layout.getRefreshHeight());
            canvas.drawArc(oval, -90, 360 * percent, false, paint);
        }
    }

    @Override
    public void start() {
        running = true;
        // The spin starts from angle 0 each time.
        startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Only part of the bounds is painted.
        return PixelFormat.TRANSLUCENT;
    }
}
