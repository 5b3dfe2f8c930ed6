/*
 * Draws four equalizer bars whose unscaled heights sit in heights and are multiplied by scaleY
 * when drawn. start posts the frame runnable, which picks new random heights every 120 ms and
 * reposts itself while running is set. stop clears the flag, cancels the pending frame and lowers
 * every bar to the style's minimum. resize replaces the scale factors and scales the layout
 * params, and onMeasure and onDraw read sizes from the style through those factors.
 */
package com.elderix.sdk.ui.view.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.card.AdPlayerView;
import com.elderix.sdk.ui.view.card.Resizable;

import java.util.Random;

/**
 * Equalizer bars shown on a playing video with sound: the bars jump between the style's minimum
 * and maximum height while started and rest at the minimum when stopped.
 */
public class StreamAudioView extends View implements AdPlayerView, Resizable {

    /**
     * Sizes are given unscaled, before resize applies its ratios; any of the drawables may be
     * null.
     */
    public interface StreamAudioStyle {

        int getWaveHeight();

        int getWaveMarginLeft();

        int getWaveMarginTop();

        int getLongBarMinHeight();

        int getLongBarMaxHeight();

        int getLongBarWidth();

        int getLongBarShadowSize();

        int getLongBarInnerMargin();

        Drawable getShadowTopDrawable();

        Drawable getShadowBottomDrawable();

        Drawable getEqOnDrawable();

        Drawable getEqOffDrawable();
    }

    private static final int BAR_COUNT = 4;

    private static final long FRAME_MS = 120L;

    private final StreamAudioStyle style;

    private final Resizable.ViewState state;

    private final int[] heights = new int[BAR_COUNT];

    private final Random random = new Random();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Drawable eqOn;

    private final Drawable eqOff;

    private final Drawable shadowTop;

    private final Drawable shadowBottom;

    private double scaleX = 1.0;

    private double scaleY = 1.0;

    /**
     * Set by start and cleared by stop; the frame runnable stops reposting once it is false, and
     * it also picks the eqOn or eqOff drawable.
     */
    private boolean running = false;

    private StreamAudioView(Context context, StreamAudioStyle style, Resizable.ViewState state) {
        super(context);
        this.style = style;
        this.state = state;
        this.eqOn = style.getEqOnDrawable();
        this.eqOff = style.getEqOffDrawable();
        this.shadowTop = style.getShadowTopDrawable();
        this.shadowBottom = style.getShadowBottomDrawable();
        paint.setColor(Color.WHITE);
        for (int i = 0; i < BAR_COUNT; i++) heights[i] = style.getLongBarMinHeight();
    }

    public static StreamAudioView create(Context context, StreamAudioStyle style, RelativeLayout.LayoutParams params, Resizable.ViewState state) {
        StreamAudioView view = new StreamAudioView(context, style, state);
        view.setLayoutParams(params);
        return view;
    }

    private int barWidth() {
        return (int) Math.round(style.getLongBarWidth() * scaleX);
    }

    private int innerMargin() {
        return (int) Math.round(style.getLongBarInnerMargin() * scaleX);
    }

    private int shadowSize() {
        return (int) Math.round(style.getLongBarShadowSize() * scaleY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Bars, the gaps between them and a shadow strip on each side: width 6, margin 4 and
        // shadow 2 give 4*6 + 3*4 + 2*2 = 40. resolveSize then fits this to the parent's spec.
        int w = BAR_COUNT * barWidth() + (BAR_COUNT - 1) * innerMargin() + 2 * shadowSize();
        int h = (int) Math.round(style.getWaveHeight() * scaleY);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bars grow upward from a baseline one shadow size above the bottom, leaving room for the
        // bottom shadow.
        int bottom = getHeight() - shadowSize();
        int x = shadowSize();
        Drawable bar = running ? eqOn : eqOff;

        for (int i = 0; i < BAR_COUNT; i++) {
            int h = (int) Math.round(heights[i] * scaleY);
            int top = bottom - h;

            if (shadowTop != null) {
                shadowTop.setBounds(x, top - shadowSize(), x + barWidth(), top);
                shadowTop.draw(canvas);
            }
            if (bar != null) {
                bar.setBounds(x, top, x + barWidth(), bottom);
                bar.draw(canvas);
            } else {
                canvas.drawRect(x, top, x + barWidth(), bottom, paint);
            }
            if (shadowBottom != null) {
                shadowBottom.setBounds(x, bottom, x + barWidth(), bottom + shadowSize());
                shadowBottom.draw(canvas);
            }

            x += barWidth() + innerMargin();
        }
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            int min = style.getLongBarMinHeight();
            // The range includes both ends: minimum 10 and maximum 30 give 21, so heights fall
            // from 10 to 30. If the maximum is below the minimum the range is 1 and every bar
            // stays at the minimum.
            int range = Math.max(1, style.getLongBarMaxHeight() - min + 1);
            for (int i = 0; i < BAR_COUNT; i++) heights[i] = min + random.nextInt(range);
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public void start() {
        // Prevents a second frame chain, which would double the update rate.
        if (running) return;
        running = true;
        post(frame);
    }

    public void stop() {
        running = false;
        removeCallbacks(frame);
        // Resetting and redrawing makes the stopped bars rest at the minimum with eqOff.
        for (int i = 0; i < BAR_COUNT; i++) heights[i] = style.getLongBarMinHeight();
        invalidate();
    }

    @Override
    public void onStop() {
        stop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the pending frame, so a view still running restarts here; removing
        // first keeps only one chain.
        if (running) {
            removeCallbacks(frame);
            post(frame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // running stays set, so reattaching resumes the animation.
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    public Resizable.ViewState getState() {
        return state;
    }

    @Override
    public void resize(double xR, double yR) {
        scaleX = xR;
        scaleY = yR;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (lp != null) {
            // Only an explicit height is scaled, so WRAP_CONTENT and MATCH_PARENT keep their
            // special values; margins are scaled and rounded down.
            if (lp.height > 0) lp.height = (int) Math.floor(lp.height * yR);
            lp.leftMargin = (int) Math.floor(lp.leftMargin * xR);
            lp.topMargin = (int) Math.floor(lp.topMargin * yR);
            setLayoutParams(lp);
        }
        requestLayout();
        invalidate();
    }
}
