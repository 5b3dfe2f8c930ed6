/*
 * An ImageView that resizes itself to its bitmap after each draw and can pass its height to a
 * linked ScaleImageView. By default it sets its height from its width, or, when vertical, its
 * width from its height, using the bitmap's aspect ratio; with type 1 it sets its height to half
 * its width. It then calls refreshView on the target, which derives its own width from that
 * height.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {

	private boolean vertical = false;
	private int type = 10000;
	private ScaleImageView targetObj;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int respecth = 0;
		int respectw = 0;
		// The drawable is cast to BitmapDrawable, so other drawable types are not supported here.
		BitmapDrawable bd = (BitmapDrawable) getDrawable();
		if (bd != null && bd.getBitmap() != null) {
			Bitmap bm = bd.getBitmap();
			if (type == 1) {
				respecth = getWidth() / 2;
				ViewGroup.LayoutParams params = getLayoutParams();
				params.height = respecth;

				this.setLayoutParams(params);
				invalidate();
			} else {

				respecth = (int) ((float) bm.getHeight() / (float) bm
						.getWidth() * getWidth());
				respectw = (int) ((float) bm.getWidth() / (float) bm
						.getHeight() * getHeight());
				// Example: a 400x300 bitmap in a 200-wide view gives respecth 150. Params change
				// only if the current height is more than 5 pixels off, which stops rounding from
				// triggering repeated relayouts.
				if ((vertical == false)
						&& (Math.abs(respecth - getHeight()) > 5)) {
					ViewGroup.LayoutParams params = getLayoutParams();
					params.height = respecth;

					this.setLayoutParams(params);
					invalidate();
				} else if (vertical == true
						&& (Math.abs(respectw - getWidth()) > 5)) {
					ViewGroup.LayoutParams params = getLayoutParams();
					params.width = respectw;

					this.setLayoutParams(params);
					invalidate();
				}
			}

		}
		if (targetObj != null) {
			targetObj.refreshView(0, getHeight());
		}
	}

	protected void refreshView(int width, int height) {
		int respecth = 0;
		int respectw = 0;
		BitmapDrawable bd = (BitmapDrawable) getDrawable();
		if (bd != null && bd.getBitmap() != null) {
			Bitmap bm = bd.getBitmap();
			// A zero width or height means it is derived from the other. For example, height 150
			// with a 400x300 bitmap gives width 200, and a result of 0 leaves that param as it
			// was.
			if (width == 0) {
				respectw = (int) ((float) bm.getWidth() / (float) bm
						.getHeight() * height);
			} else if (height == 0) {
				respecth = (int) ((float) bm.getHeight() / (float) bm
						.getWidth() * width);
			} else {
				respectw = width;
				respecth = height;
			}
			ViewGroup.LayoutParams params = getLayoutParams();
			if (respectw != 0) {
				params.width = respectw;
			}
			if (respecth != 0) {
				params.height = respecth;
			}

			this.setLayoutParams(params);
			invalidate();
		}
	}

	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}

	public boolean isVertical() {
		return vertical;
	}

	public void setTargetObj(ScaleImageView targetObj) {
		this.targetObj = targetObj;
	}

	public ScaleImageView getTargetObj() {
		return targetObj;
	}

}
