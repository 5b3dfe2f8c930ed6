/*
 * Animates two white rings that expand from a common centre and fade out. A Timer task ticks every
 * 20 ms after a one-second delay, grows the inner ring by 1 pixel and the outer by 2.5, sets each
 * ring's alpha from how far it has grown, and posts a redraw. onDraw paints both rings. The timer
 * is created in the constructor, replaced at each cycle restart, stopped on detach and recreated
 * on attach; all of these and onDraw lock on the view.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import zentaria.hi.wifi.R;

import java.util.Timer;
import java.util.TimerTask;

public class WaveView extends View {

	Context mContext;
	float lineWidth = 7;
	float startRadius = 100;
	float endRadius1 = 300;
	float endRadius2 = 300;
	float spaceRadius = 35;
	float radius1 = startRadius, radius2 = startRadius;
	int spaceTime = 20;
	Timer mTimer;
	Paint mPaint = null;
	Paint mPaint1 = null;
	Paint mPaint2 = null;
	float pointX = 0;
	float pointY = 0;
	boolean isCancel = false;

	public WaveView(Context context) {
		this(context, null);
	}

	public WaveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void initPaint() {
		mPaint = new Paint();// 画笔
		mPaint.setColor(Color.WHITE);// 设置画笔颜色
		// 设置画笔是STROKE空心
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);// 抗锯齿
		mPaint.setStrokeWidth(lineWidth);// 设置画笔粗细
		mPaint1 = new Paint(mPaint);
		mPaint2 = new Paint(mPaint);
	}
	private void init(Context context) {
		mContext = context;
		initPaint();
		// The centre uses half the screen width, not the view width, and half a fixed dimension
		// for the height.
		pointX = mContext.getResources().getDisplayMetrics().widthPixels / 2f;
		pointY = mContext.getResources().getDimension(R.dimen.indexfragment_wlanlayout_height) / 2;
		startRadius = mContext.getResources().getDimension(R.dimen.cynoto_circle_size) / 2;
		radius1 = radius2 = startRadius;
		// With a 35-pixel spacing, the inner ring wraps after growing 70 pixels and the outer one
		// stops at 175.
		endRadius1  = startRadius + 2 * spaceRadius;
		endRadius2  = startRadius + 5 * spaceRadius;
		mTimer = new Timer();
		mTimer.schedule(new WaveTimerTask(), 1000, spaceTime);
	}

	class WaveTimerTask extends TimerTask {

		@Override
		public void run() {
			synchronized (WaveView.this) {
			// A tick that runs after detach has cleared mTimer does nothing.
			if (mTimer == null) {
				return;
			}
			isCancel = false;
			radius1++;
			if (radius1 > endRadius1) {
				radius1 = startRadius;
			}
			radius2 += 2.5;
			if (radius2 > endRadius2) {
				// The outer ring is held at its limit until the inner ring wraps, and then both
				// restart after a fresh one-second pause. With these sizes both limits are passed
				// on tick 71, since 71 > 70 and 71 * 2.5 = 177.5 > 175.
				radius2 -= 2.5;
				if (radius1 == startRadius) {
					radius2 = startRadius;
					mTimer.cancel();
					isCancel = true;
					mTimer = new Timer();
					mTimer.schedule(new WaveTimerTask(), 1000, spaceTime);
				}
			}
			// On the tick that restarts the cycle, the alpha update and the redraw are skipped.
			if (!isCancel) {
				// Alpha falls linearly from 255 at the start radius to 0 at the end radius; 35
				// pixels out on the inner ring it is 255 - 127 = 128.
				mPaint1.setAlpha(255
						- (int) (255 * (radius1 - startRadius) / (endRadius1 - startRadius)));
				mPaint2.setAlpha(255
						- (int) (255 * (radius2 - startRadius) / (endRadius2 - startRadius)));
				postInvalidate();
			}
			}
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(pointX, pointY, radius1, mPaint1);// 小圆
		canvas.drawCircle(pointX, pointY, radius2, mPaint2);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		synchronized (this) {
			// The constructor already starts a timer, so a new one is made here only after a
			// detach has cleared it.
			if (mTimer == null) {
				mTimer = new Timer();
				mTimer.schedule(new WaveTimerTask(), 1000, spaceTime);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		synchronized (this) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
		super.onDetachedFromWindow();
	}
}
