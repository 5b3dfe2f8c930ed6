/*
 * Draws a row of five-pointed stars as a rating display. The constructor reads colors, star count
 * and rating from styled attributes, and the setters change them and request a redraw. onDraw
 * recomputes star size and spacing from the current width and height on every pass. It fills the
 * background, then paints stars below the rating in the active color and the rest in the dot
 * color.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import zentaria.hi.wifi.R;

import io.cynoto.utils.DisplayUtils;

import java.util.ArrayList;

public class StarView extends View {

	Context mContext;
	int backColor;
	int activeColor;
	int dotColor;
	long rating = 0L;
	int dotNums;
	int dotSize;
	int horizontalSpacing;

	public StarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DotView, defStyle, 0);
		// With no attributes set, 4 stars and a rating of 3 are drawn.
		backColor = a.getColor(R.styleable.DotView_backColor,
				context.getResources().getColor(R.color.transparent_background_1));
		activeColor = a.getColor(R.styleable.DotView_activeColor,
				context.getResources().getColor(R.color.orange_normal));
		dotColor = a.getColor(R.styleable.DotView_dotColor,
				context.getResources().getColor(R.color.transparent_background_1));
		dotNums = a.getInt(R.styleable.DotView_dotNums, 4);
		rating = a.getInt(R.styleable.DotView_rating, 3);
		a.recycle();

		setFocusable(false);
	}

	/**
	 * Set the dot numbers.
	 */
	public void setDotNums(int nums) {
		dotNums = nums;
		invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		backColor = color;
		invalidate();
	}

	public void setRating(long l) {
		rating = l;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();
		// Star size is the width share per star, capped so a star fits the height less 4dp; width
		// 400 with 4 stars gives 100, cut to 52 if the height is 60 and 4dp is 8 pixels.
		dotSize = width / dotNums;
		dotSize = Math.min(dotSize, height - DisplayUtils.dip2px(mContext, 4f));
		// Spacing spreads the width left over after the stars and a two-thirds-star margin across
		// the gaps; with width 400, size 52 and 4 stars it is (400 - 34 - 208) / 3 = 52.
		horizontalSpacing = (width - dotSize * 2 / 3 - dotSize * dotNums)
				/ (dotNums - 1);
		int startPos = 0;
		canvas.drawColor(backColor);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < dotNums; i++) {
			int startX = (dotSize + horizontalSpacing) * i + startPos;
			int startY = (height - dotSize) / 2;
			// Stars are indexed from zero, so a rating of 3 fills stars 0, 1 and 2.
			if (i < rating) {
				drawStarWithFivePoint(canvas, paint, startX, startY, dotSize,
						activeColor);
			} else {
				drawStarWithFivePoint(canvas, paint, startX, startY, dotSize,
						dotColor);
			}
		}
	}

	/**
	 * Places five points on a circle of radius size/2 centred in the size-by-size box, at 36, 108,
	 * 180, 252 and 324 degrees measured from straight down. It then joins every second point (0,
	 * 2, 4, 1, 3) so the self-crossing path outlines a star, which is filled with the given color.
	 */
	private void drawStarWithFivePoint(Canvas canvas, Paint paint, int x,
			int y, int size, int color) {
		double pi = 3.1415926535;
		ArrayList<Point> points = new ArrayList<Point>();
		Path path = new Path();
		int cx = x + size / 2;
		int cy = y + size / 2;

		int radius = size / 2;
		// builder 5 point
		for (int i = 0; i < 5; i++) {
			Point point = new Point();
			points.add(point);
			point.x = (int) (cx - radius
					* Math.sin((i * 72 + 36) * 2 * pi / 360));
			point.y = (int) (cy + radius
					* Math.cos((i * 72 + 36) * 2 * pi / 360));
		}
		path.moveTo(points.get(0).x, points.get(0).y);
		int index = 0;
		for (int i = 0; i < 5; i++) {
			Point point = points.get((index + 2) % 5);
			path.lineTo(point.x, point.y);
			index = (index + 2) % 5;
		}
		path.close();
		paint.setColor(color);
		canvas.drawPath(path, paint);
	}
}
