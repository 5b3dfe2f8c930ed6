package io.cynoto.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen size and dp/sp conversion (the conversions are DensityUtils').
 */
public class DisplayUtils {

	private DisplayUtils() {
	}

	/**
	 * The default display; its getWidth()/getHeight() are the screen size in pixels.
	 */
	@SuppressWarnings("deprecation")
	public static Display getDeviceDisplay(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

	public static int dip2px(Context context, float dpValue) {
		return DensityUtils.dip2px(context, dpValue);
	}

	public static int sp2px(Context context, float spValue) {
		return DensityUtils.sp2px(context, spValue);
	}

}
