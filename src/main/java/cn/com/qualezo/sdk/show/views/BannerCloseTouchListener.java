/*
 * Handles touches on the banner's dark mask layer, which the banner shows after a touch lands
 * outside its click area. A press inside the button image reports a confirm and passes the event
 * on to the banner's touch listener; a press anywhere else reports a cancel. Either way the mask
 * is hidden again.
 */
package cn.com.qualezo.sdk.show.views;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class BannerCloseTouchListener implements View.OnTouchListener {
	final MplusBannerView banner;

	BannerCloseTouchListener(MplusBannerView banner){
		this.banner = banner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the press starts the hit test, but every event is consumed by the return below, so
		// nothing under the mask gets a touch while it shows.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The button's on-screen location and the raw event coordinates are both
			// screen-relative, so they can be compared directly.
			int[] closeLocation = new int[2];
			banner.closeButton.getLocationOnScreen(closeLocation);
			int cleft = closeLocation[0];
			int ctop = closeLocation[1];
			int cright = cleft + banner.closeButton.getWidth();
			int cbottom = ctop + banner.closeButton.getHeight();
			Rect cImgRect = new Rect(cleft, ctop, cright, cbottom);
			if (cImgRect.contains((int) event.getRawX(), (int) event.getRawY())) {
				banner.trackListener.trackAreaClickConfirm();

				if (banner.touchListener != null)
					banner.touchListener.onTouch(v, event);

			} else
				banner.trackListener.trackAreaClickCancel();
			banner.maskLayout.setVisibility(View.GONE);
			banner.requestLayout();
		}
		return true;
	}
}
