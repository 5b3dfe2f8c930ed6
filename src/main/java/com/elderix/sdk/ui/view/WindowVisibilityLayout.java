/*
 * A RelativeLayout that passes each change in its window's visibility to an optional
 * AdBaseView.VisibilityListener after the superclass has handled it; with no callback set, changes
 * go unreported.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.card.AdBaseView;

public class WindowVisibilityLayout extends RelativeLayout {

	private AdBaseView.VisibilityListener visibilityCallback = null;

	public WindowVisibilityLayout(Context context) {
		super(context);
	}

	public void setVisibilityCallback(AdBaseView.VisibilityListener callback){
		this.visibilityCallback = callback;
	}

	protected void onWindowVisibilityChanged(int visibility){
		super.onWindowVisibilityChanged(visibility);

		if(this.visibilityCallback != null){
			this.visibilityCallback.onVisibilityChanged(visibility);
		}
	}
}
