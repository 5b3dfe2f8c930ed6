/*
 * Draws a row of page dots, with one dot white and the rest gray. setup builds the dots with sizes
 * from SizeConfig and must run before setCurrentPage or refresh, because both index the dot array
 * that setup creates.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elderix.sdk.manager.AssetProvider;
import com.elderix.sdk.manager.SizeConfig;

public class PageIndicator extends LinearLayout {

	private int currentPage = 0;
	private int dotSpacing = 0;
	private int dotSize = 0;
	private ImageView[] dots;
	private AssetProvider assetProvider = null;

	public PageIndicator(Context context) {
		super(context);
	}

	public void reset(int page){
		this.currentPage = 0;
		this.refresh();
	}

	public void setCurrentPage(int page){
		this.currentPage = page;
		this.refresh();
	}

	public void setup(int size, AssetProvider assetProvider, SizeConfig sizeConfig){
		this.assetProvider = assetProvider;
		this.dotSpacing = sizeConfig.getSize(SizeConfig.SizeKey.MO_PAGE_IDX_ICON_MG);
		this.dotSize = sizeConfig.getSize(SizeConfig.SizeKey.MO_PAGE_IDX_ICON_SZ);

		this.removeAllViews();

		this.dots = new ImageView[size];

		for (int i = 0; i < size; i++) {
			this.dots[i] = new ImageView(this.getContext());
			// The dot is added before its layout params are read, because addView gives the child
			// default LinearLayout params that can then be edited.
			this.addView(this.dots[i]);

			LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams)this.dots[i].getLayoutParams());
			lp.width = this.dotSize;
			lp.height = this.dotSize;
			// Spacing goes only between dots: with three dots, the first two get a right margin
			// and the last gets none.
			if(i < size - 1){
				lp.rightMargin = this.dotSpacing;
			}
			else{
				lp.rightMargin = 0;
			}
		}
	}

	public void refresh(){
		for (int i = 0; i < this.dots.length; i++) {
			// A page outside 0 to size-1 leaves every dot gray.
			if (i == this.currentPage){
				this.dots[i].setImageDrawable(this.assetProvider.getDrawable("page_index_white.png"));
			}
			else{
				this.dots[i].setImageDrawable(this.assetProvider.getDrawable("page_index_gray.png"));
			}
		}
	}
}
