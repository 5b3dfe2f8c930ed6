/*
 * Draws one line of shadowed white text: a fixed label, or a countdown computed from the duration
 * and the last position passed to onProgress. It also rescales its layout box and text size when
 * the card is resized.
 */
package com.elderix.sdk.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.card.AdPlayerView;
import com.elderix.sdk.ui.view.card.Resizable;

/**
 * Text over the video: the label and, when the duration is known, the seconds left, e.g. "Ad 12".
 */
public class CountdownView extends View implements AdPlayerView, Resizable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String label = "";

    private int duration = 0;

    private int position = 0;

    private Resizable.ViewState state = Resizable.ViewState.NORMAL;

    public CountdownView(Context context, String label, int textSize, Resizable.ViewState state) {
        super(context);
        // A null label becomes empty so getText can check its length and concatenate it.
        this.label = label != null ? label : "";
        this.state = state;
        init(textSize);
    }

    /**
     * duration in milliseconds.
     */
    public CountdownView(Context context, int duration, int textSize) {
        super(context);
        // The label stays empty here, so getText shows only the number of seconds.
        this.duration = duration;
        init(textSize);
    }

    private void init(int textSize) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setShadowLayer(1.5f, -1, 1, Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    public void setAlign(Paint.Align align) {
        paint.setTextAlign(align);
        invalidate();
    }

    private String getText() {
        // With no known duration, as from the labelled constructor, only the label is shown.
        if (duration <= 0) return label;
        // Seconds left rounded up, so 11.2 s shows 12 and the last second shows 1.
        int left = (int) Math.ceil(Math.max(0, duration - position) / 1000.0);
        // max turns a position past the end into 0 seconds left; the number follows the label
        // after a space or stands alone.
        return label.length() > 0 ? label + " " + left : String.valueOf(left);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x;
        // x is the point the alignment refers to: the left edge, the centre or the right edge of
        // the view.
        switch (paint.getTextAlign()) {
        case RIGHT:
            x = getWidth();
            break;
        case CENTER:
            x = getWidth() / 2f;
            break;
        default:
            x = 0;
            break;
        }
        // Baseline placed so the text is centred vertically.
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2f;
        // With ascent -28 and descent 8 in a 40 px view, the baseline sits at (40+28-8)/2 = 30.
        canvas.drawText(getText(), x, y, paint);
    }

    @Override
    public void onProgress(int position) {
        this.position = position;
        // postInvalidate can be called from any thread, unlike invalidate.
        postInvalidate();
    }

    @Override
    public void onStop() {
        postInvalidate();
    }

    @Override
    public Resizable.ViewState getState() {
        return state;
    }

    /**
     * Scales the box and the text size; layout params must be RelativeLayout.LayoutParams.
     */
    @Override
    public void resize(double xR, double yR) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (lp != null) {
            // Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT (negative
            // constants) are kept; e.g. a width of 120 at xR 1.5 becomes 180.
            if (lp.width > 0) lp.width = (int) Math.floor(lp.width * xR);
            if (lp.height > 0) lp.height = (int) Math.floor(lp.height * yR);
            lp.leftMargin = (int) Math.floor(lp.leftMargin * xR);
            lp.topMargin = (int) Math.floor(lp.topMargin * yR);
            lp.rightMargin = (int) Math.floor(lp.rightMargin * xR);
            setLayoutParams(lp);
        }
        // The text size follows the vertical ratio only.
        paint.setTextSize((float) (paint.getTextSize() * yR));
        invalidate();
    }
}
