package io.cynoto.utils;

import android.content.Context;

/**
 * dp/sp to pixel conversion with the context's display metrics, rounded to the nearest pixel.
 */
public class DensityUtils {

	private DensityUtils() {
	}

	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scaledDensity + 0.5f);
	}

}
