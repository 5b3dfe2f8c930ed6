package io.cynoto.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapUtil {

	private BitmapUtil() {
	}

	/**
	 * The centred square of bitmap, scaled to the image view's width (its height when the width
	 * is not known yet; unscaled when neither is). Null in, null out.
	 */
	public static Bitmap getSquareImage(Bitmap bitmap, ImageView imageView) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		Bitmap square = Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
		int target = 0;
		if (imageView != null) {
			target = imageView.getWidth() > 0 ? imageView.getWidth() : imageView.getHeight();
		}
		if (target > 0 && target != side) {
			return Bitmap.createScaledBitmap(square, target, target, true);
		}
		return square;
	}

}
