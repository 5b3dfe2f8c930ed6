/*
 * Draws a pill-shaped horizontal progress bar: a rounded background and outline, then a fill made
 * of a left cap circle, a rectangle and, at full progress, a right cap circle. setProgress stores
 * a fraction and schedules a redraw, and onDraw reads the view's size on every pass.
 */
package io.cynoto.ui.view.tasklist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import zentaria.hi.wifi.R;

public class TaskProgressView extends ImageView {

	private int currentWidth;
	private int currentHeight;

	private float progress;
	private Paint paint = new Paint();
	int strokeColor;
	int bgColor;
	int fillColor;

	public float getProgress() {
		return progress;
	}

	/**
	 * The percentage becomes a fraction, so 50 is stored as 0.5.
	 */
	public void setProgress(float progress) {
		this.progress = progress / 100;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		currentWidth = getWidth();
		currentHeight = getHeight();

		RectF oval = new RectF(0, 0, currentWidth, currentHeight);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(bgColor);
		canvas.drawRoundRect(oval, currentHeight / 2, currentHeight / 2, paint);

		paint.setStyle(Style.STROKE);
		paint.setColor(strokeColor);
		canvas.drawRoundRect(oval, currentHeight / 2, currentHeight / 2, paint);

		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(fillColor);
		// The fill travels over the width minus the height, which leaves room for the two
		// half-height caps. With width 200, height 20 and progress 0.5, x is 90, so the left cap
		// is centered at 10 and the rectangle runs from 10 to 100. A progress of 1 or more clamps
		// x to 180 and adds the right cap centered at 190.
		int x = (int) (progress * (currentWidth - currentHeight));
		
		if (x > (currentWidth - currentHeight)){
			x = currentWidth - currentHeight;
		}
		
		// At zero progress no cap is drawn, so only the background and outline show.
		if (x != 0) {
			canvas.drawCircle(currentHeight / 2, currentHeight / 2, currentHeight / 2, paint);
		}

		canvas.drawRect(currentHeight / 2, 0, currentHeight / 2 + x, currentHeight, paint);
		
		if (x == (currentWidth - currentHeight)) {
			canvas.drawCircle(currentWidth - currentHeight / 2, currentHeight / 2, currentHeight / 2, paint);
		}

	}

	public TaskProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		strokeColor = getResources().getColor(R.color.green_pressed);
		bgColor = Color.TRANSPARENT;
		fillColor = getResources().getColor(R.color.green_normal);
	}

	/**
	 * This does not trigger a redraw, so the new colors appear on the next draw.
	 */
	public void setColor(int strokeColor, int bgColor, int fillColor) {
		this.strokeColor = strokeColor;
		this.bgColor = bgColor;
		this.fillColor = fillColor;
	}

	/**
	 * This constructor leaves all three colors at 0, which is fully transparent, until setColor is
	 * called.
	 */
	public TaskProgressView(Context context) {
		super(context);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
	}

	public int getCurrentWidth() {
		return currentWidth;
	}

	public void setCurrentWidth(int currentWidth) {
		this.currentWidth = currentWidth;
	}

	public int getCurrentHeight() {
		return currentHeight;
	}

	public void setCurrentHeight(int currentHeight) {
		this.currentHeight = currentHeight;
	}
}
