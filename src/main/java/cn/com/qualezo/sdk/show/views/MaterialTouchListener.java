/*
 * Routes a press on the banner's web view. HTML material goes straight to the banner's touch
 * listener. Other material with a positive click area is hit-tested against a rectangle built from
 * percentages of the web view. Events other than a press, and presses with no listener, return
 * false.
 */
package cn.com.qualezo.sdk.show.views;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.util.MLogUtil;

class MaterialTouchListener implements View.OnTouchListener {
	final MplusBannerView banner;
	final MMaterial material;
	final int clickWidth;
	final int clickHeight;
	final int clickX;
	final int clickY;

	MaterialTouchListener(MplusBannerView banner, MMaterial material, int clickWidth, int clickHeight, int clickX, int clickY) {
		this.banner = banner;
		this.material = material;
		this.clickWidth = clickWidth;
		this.clickHeight = clickHeight;
		this.clickX = clickX;
		this.clickY = clickY;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean touchResult = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// HTML material handles its own click areas, so the web view only takes focus and the
			// press is passed on unchecked.
			if (material.getType().equalsIgnoreCase("html")) {
				banner.webView.requestFocus();
				if (banner.touchListener != null)
					return banner.touchListener.onTouch(v, event);

				return touchResult;
			}

			// A zero or negative width or height means no click area is set, so the whole view
			// counts as clickable.
			if (clickWidth > 0 && clickHeight > 0) {
				Rect webViewRect = banner.getWebViewRect(clickX, clickY, clickWidth, clickHeight);
				MLogUtil.addLog("webview onTouch down");
				return banner.handleWebViewTouch(v, event, webViewRect);

			} else {
				if (banner.touchListener != null)
					return banner.touchListener.onTouch(v, event);

				return touchResult;
			}
		}

		return touchResult;
	}
}
