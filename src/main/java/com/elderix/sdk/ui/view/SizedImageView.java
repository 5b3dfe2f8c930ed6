/*
 * An ImageView that always measures to its stored width and height, whatever the parent allows,
 * and implements the player-view callbacks as no-ops. resize scales its RelativeLayout params and
 * updates the stored size to match, so the next measure uses the new numbers.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.card.AdPlayerView;
import com.elderix.sdk.ui.view.card.Resizable;

public class SizedImageView extends ImageView implements AdPlayerView, Resizable {

	private int width;
	private int height;
	private Resizable.ViewState state = Resizable.ViewState.NORMAL;

	public SizedImageView(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
	}

	public SizedImageView(Context context, int width, int height, Resizable.ViewState state) {
		this(context, width, height);
		this.state = state;
	}

	public void setHeight(int height){
		this.height = height;
	}

	public void setWidth(int width){
		this.width = width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.setMeasuredDimension(this.width, this.height);
	}

	@Override
	public void onProgress(int position) {
	}

	@Override
	public void onShown() {
	}

	@Override
	public void onHidden() {
	}

	@Override
	public void onStop() {
	}

	/**
	 * Needs RelativeLayout params already set, because of the cast. Each value is multiplied and
	 * floored: a width of 200 with xR 1.5 becomes 300, and a left margin of 15 with xR 0.5 becomes
	 * 7. Width and height are also written to the fields, since onMeasure ignores the layout
	 * params.
	 */
	@Override
	public void resize(double xR, double yR) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.getLayoutParams();
		lp.width = (int) Math.floor(lp.width * xR);
		lp.height = (int) Math.floor(lp.height * yR);
		lp.leftMargin = lp.leftMargin == 0 ? 0 : (int) Math.floor(lp.leftMargin * xR);
		lp.topMargin = lp.topMargin == 0 ? 0 : (int) Math.floor(lp.topMargin * yR);
		lp.rightMargin = lp.rightMargin == 0 ? 0 : (int) Math.floor(lp.rightMargin * xR);
		lp.bottomMargin = lp.bottomMargin == 0 ? 0 : (int) Math.floor(lp.bottomMargin * yR);
		this.setWidth(lp.width);
		this.setHeight(lp.height);
		this.setLayoutParams(lp);
	}

	@Override
	public Resizable.ViewState getState() {
		return this.state;
	}

}
