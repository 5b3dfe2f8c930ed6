/*
 * Turns ViewPager swipes into a cube effect by rotating each page about its vertical axis. A page
 * at or left of centre pivots on its right edge, and a page up to one width to the right pivots on
 * its left edge.
 */
package io.cynoto.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CubeTransformer implements ViewPager.PageTransformer{

	@Override
	public void transformPage(View view, float position) {
        if (position <= 0f) {
            view.setPivotX(view.getMeasuredWidth());
            view.setPivotY(view.getMeasuredHeight() * 0.5f);
            view.setRotationY(90f * position);
        } else if (position <= 1f) {
            view.setPivotX(0);
            view.setPivotY(view.getMeasuredHeight() * 0.5f);
            view.setRotationY(90f * position);
        }
	}

}
