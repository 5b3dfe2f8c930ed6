/*
 * A FrameLayout base for ad material views. It keeps the context, the screen metrics, the material
 * entity and a state listener set from outside, all as protected fields for extending classes.
 * computeFittedSize turns the material's template width and height into fittedWidth/fittedHeight.
 * The result stays within the screen, any positive layout size and the given original size, and
 * keeps the template's aspect ratio.
 */
package cn.com.qualezo.sdk.show.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.show.conListener.MplusViewStateListener;

/**
 * 材质容器，加载不同类型动态材质的容器，提供一些公共的操作方法
 * 
 */
public class MplusMaterialLayout extends FrameLayout {

	protected Context context;
	/**
	 * Both stay WRAP_CONTENT until computeFittedSize finds a material with non-zero template
	 * sides.
	 */
	protected int fittedWidth = LayoutParams.WRAP_CONTENT;
	protected int fittedHeight = LayoutParams.WRAP_CONTENT;
	protected DisplayMetrics displayMetrics;
	/**
	 * Set once the subclass's one-time notice (focus shown, video completed) has been sent.
	 */
	protected boolean noticeSent = false;
	/**
	 * 广告数据实体
	 */
	protected MMaterial material;
	/**
	 * 监听
	 */
	protected MplusViewStateListener viewStateListener;

	public MplusMaterialLayout(Context context) {
		super(context);
		this.context = context;
		initDisplayMetrics();
	}

	/**
	 * 得到屏幕宽高
	 */
	private void initDisplayMetrics() {
		displayMetrics = context.getResources().getDisplayMetrics();
	}

	/**
	 * 根据广告的像素比广告所在的屏幕大或小，重新计算宽度
	 */
	protected void computeFittedSize(int oriWidth, int oriHeight) {
		// Example: a 1080x1920 screen, no fixed layout size, ori 0 and a 640x100 template. The
		// check 1080*100/640 = 168 < 1920, so the result is 1080x168. With no material, or a zero
		// template side, the earlier fitted values are kept.
		int defW = displayMetrics.widthPixels;
		int defH = displayMetrics.heightPixels;
		int fitWidth = defW;
		int fitHeight = defH;
		if (material != null) {
			int templateWidth = material.getWidth() == 0 ? 0 : material.getWidth();
			int templateHeight = material.getHeight() == 0 ? 0 : material.getHeight();
			if (templateWidth == 0 || templateHeight == 0) {
				return;
			}
			// getLayoutParams must be non-null here, so the view needs layout params before this
			// is called. WRAP_CONTENT and MATCH_PARENT are negative, so the > 0 checks ignore
			// them.
			int setWidth = getLayoutParams().width;
			int setHeight = getLayoutParams().height;

			if (setWidth > 0) {
				fitWidth = Math.min(setWidth, defW);
			}
			if (setHeight > 0) {
				fitHeight = Math.min(setHeight, defH);
			}
			if (oriWidth > 0) {
				fitWidth = Math.min(oriWidth, fitWidth);
			}
			if (oriHeight > 0) {
				fitHeight = Math.min(oriHeight, fitHeight);
			}
			fittedWidth = fitWidth;
			fittedHeight = fitHeight;
			// fitWidth作广告的的最大宽
			if (fitWidth * templateHeight / templateWidth < fitHeight) {
				fittedHeight = fitWidth * templateHeight / templateWidth;
			} else {
				fittedWidth = fitHeight * templateWidth / templateHeight;
			}
		}
	}

	protected void removeFromParent(View view) {
		// Does nothing when the view has no parent or the parent is not a ViewGroup.
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
	}

	/** 设置广告素材实体 */
	public void setMaterial(MMaterial material) {
		this.material = material;
	}

	public void setViewStateListener(MplusViewStateListener adViewListener) {
		this.viewStateListener = adViewListener;
	}

}
