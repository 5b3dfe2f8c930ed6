/*
 * Draws a horizontal progress line on the bottom edge of the view, with a percentage label above
 * its end. setProgress stores the percent and converts it to an x position between the left and
 * right margins. onSizeChanged repeats that conversion for the new width, because getWidth returns
 * 0 before layout. onDraw paints the full grey track, then the colored part up to that position,
 * then the label.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import zentaria.hi.wifi.R;

public class TextProgressBar extends View {
	int lineWidth = 20;
	int bgColor = Color.GREEN;
	int lineColor = Color.BLUE;
	float progress;
	private float percent;
	float left;
	String text = "0%";
	int textSize;
	Paint mPaintBg;
	Paint mPaintProgress;
	Paint mPaintText;
	int progressTop;

	public TextProgressBar(Context context) {
		this(context, null);
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private Context mContext;

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	private void init() {
		textSize = (int) mContext.getResources().getDimension(R.dimen.progress_text_size);
		progressTop = (int) mContext.getResources().getDimension(R.dimen.progresstop);
		left =  (int) mContext.getResources().getDimension(R.dimen.progress_left_margin);
			// Progress starts at the left margin, so no colored line shows before the first
			// setProgress call.
			progress = left;
		bgColor = Color.parseColor("#eeeeee");
		lineColor = mContext.getResources().getColor(R.color.blue_normal);
		mPaintBg = new Paint();// 进度条背景画笔
		mPaintBg.setStrokeWidth(lineWidth);// 设置画笔粗细
		mPaintBg.setColor(bgColor);// 设置画笔颜色。
		mPaintBg.setStyle(Paint.Style.STROKE);// 设置画笔是STROKE
		mPaintBg.setAntiAlias(true);// 抗锯齿

		mPaintProgress = new Paint(); // 进度条画笔
		mPaintProgress.setStrokeWidth(lineWidth);// 设置画笔粗细
		mPaintProgress.setColor(lineColor);// 设置画笔颜色
		mPaintProgress.setStyle(Paint.Style.STROKE);// 设置画笔是STROKE
		mPaintProgress.setAntiAlias(true);// 抗锯齿

		mPaintText = new Paint();
		mPaintText.setColor(lineColor);// 设置画笔颜色
		mPaintText.setTypeface(Typeface.DEFAULT_BOLD);// 设置字体
		mPaintText.setTextSize(textSize);
		mPaintBg.setAntiAlias(true);// 抗锯齿

	}

	/**
	 * 设置当前进度
	 */
	public void setProgress(float progress) {
		// The cast truncates, so 42.9 is labelled 42%.
		text = (int)progress+"%";
		// Maps a percent onto the range left to width - left, using the current width (recomputed
		// when the size changes). For width 500 and left 20, 50% gives 460 * 0.5 + 20 = 250.
		this.percent = progress;
		this.progress = (getWidth()-2*left) * progress / 100 + left;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.progress = (w-2*left) * percent / 100 + left;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both lines lie on the bottom edge, so only about half of the 20-pixel stroke falls
		// inside the view.
		canvas.drawLine(left, getHeight(), getWidth()-left, getHeight(), mPaintBg);
		canvas.drawLine(left, getHeight(), progress, getHeight(), mPaintProgress);
		// The label is shifted half a margin left of the progress end, and a further 15 pixels
		// once the percent reaches 100, where the text has three digits.
		canvas.drawText(text, progress - (left/2) -
				((int)percent >99?15:0), progressTop,
				mPaintText);
	}
}
