/*
 * Reads the size of the default display, in pixels, through the WindowManager of the given
 * context. Each call fills a fresh DisplayMetrics, so the values follow the current rotation.
 */
package com.lanvezo.app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕相关工具类
 *
 */
public final class ScreenUtil {

    public ScreenUtil() {

    }

	public static int getScreenWidth(final Context context) {
	    final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    final DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics can leave out system decoration such as the navigation bar, so the result may
        // be smaller than the physical panel.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		return displayMetrics.widthPixels;
	}

	public static int getScreenHeight(final Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        
		return displayMetrics.heightPixels;
	}
	
}
