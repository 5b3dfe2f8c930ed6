/*
 * Shows one ad in an inline web view sized to the screen, with a dark mask layer that holds a
 * button image on top. setMaterial sizes the web view from the material's aspect ratio, loads its
 * HTML and installs a MaterialTouchListener. That listener uses getWebViewRect and
 * handleWebViewTouch. A press outside the click area shows the mask, and BannerCloseTouchListener
 * then handles the next press and hides it. The track and touch listeners should be set before
 * touches arrive, because the touch handlers read those fields.
 */
package cn.com.qualezo.sdk.show.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.qualezo.sdk.base.entity.MAdEntity;
import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.show.animations.MplusAnimationManager;
import cn.com.qualezo.sdk.show.base.BlowController;
import cn.com.qualezo.sdk.show.conListener.MplusBannerLaunchListener;
import cn.com.qualezo.sdk.show.conListener.MplusBannerTrackListener;
import cn.com.qualezo.sdk.show.conListener.MplusOnTouchListener;
import cn.com.qualezo.sdk.show.conListener.MplusWebViewLoadedListener;
import cn.com.qualezo.sdk.show.listener.MplusWebOldSdkListener;
import cn.com.qualezo.sdk.show.util.MplusDeviceActions;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.PLACEMENT_TYPES;
import cn.com.qualezo.sdk.show.util.ResourceImageCache;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.MplusManager;

import java.lang.reflect.Method;
import java.util.Locale;

public final class MplusBannerView extends RelativeLayout {
	private Context context;

	private int maxWidth;
	private int maxHeight;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Default material size, kept when the material's size can't be parsed.
	 */
	private int materialWidth = 640;
	private int materialHeight = 100;
	private int layoutHeight;
	private int layoutWidth;

	/**
	 * Fraction of the layout height used for the button's height.
	 */
	private float scaleRatio = 0.7f;

	private DisplayMetrics metrics;

	/**
	 * Shares the web view's layout params after applyLayout, so it covers the web view exactly.
	 */
	RelativeLayout maskLayout;
	ImageView closeButton;
	MplusWebView webView;

	MplusOnTouchListener touchListener;
	MplusBannerTrackListener trackListener;

	/**
	 * Stays null unless hardware rendering is allowed and the API level is 11 or higher.
	 */
	private Method setLayerTypeMethod;
	private BlowController blowController;

	public MplusBannerView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public void initView() {

		metrics = context.getResources().getDisplayMetrics();
		webView = new MplusWebView(context);
		// Starts at zero size; applyLayout later resizes it in place.
		webView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		this.addView(webView);

		maskLayout = new RelativeLayout(context);
		maskLayout.setBackgroundColor(Color.BLACK);
		// An alpha of 80 out of 255 makes the black mask partly see-through.
		maskLayout.getBackground().setAlpha(80);
		this.closeButton = new ImageView(context);
		Bitmap closeImage = ResourceImageCache.getBitmap(context, "mplus_btnconfirm.png");
		this.closeButton.setImageBitmap(closeImage);
		closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		maskLayout.addView(closeButton);
		maskLayout.setVisibility(View.GONE);
		this.addView(maskLayout);

		// Not clickable, so presses on the button reach the mask's touch listener, which runs its
		// own hit test against the button's bounds.
		closeButton.setClickable(false);
		maskLayout.setOnTouchListener(new BannerCloseTouchListener(this));

		try {
			if (MplusManager.isCanHardWare())
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					setLayerTypeMethod = webView.getClass().getMethod("setLayerType", int.class, Paint.class);

		} catch (NoSuchMethodException e) {

		}
	}

	public void setAdEntity(MAdEntity adEntity) {
		if (webView != null)
			this.webView.setAdEntity(adEntity);
	}

	public void setMaterial(MMaterial material, int maxWidth, int maxHeight, int positionx, int positiony,
			int clickWidth, int clickHeight) {

		// A size that fails to parse keeps the previous or default values.
		if (material != null)
			try {
				materialWidth = material.getWidth();
				materialHeight = material.getHeight();
			} catch (NumberFormatException e) {

			}
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;

		// With no material, only the layout is resized; nothing loads and no touch listener is
		// installed.
		if (material == null) {
			applyLayout();
			return;
		}
		webView.setJsEnabled(material.ismMraid());
		webView.setTransparent(material.ismTransparent());
		webView.setPlacementType(PLACEMENT_TYPES.inline);
		// HTML material also sets the material URL as the web view tag; both paths resize before
		// loading.
		if (material.getType().equalsIgnoreCase("html"))
			loadHtmlContent(material.getcHtmlData(), material.getUrl());
		else {
			loadHtmlData(material.getcHtmlData());
		}
		webView.setOnTouchListener(new MaterialTouchListener(this, material, clickWidth, clickHeight,positionx, positiony));

	}

	public void setLaunchListener(MplusBannerLaunchListener bannerLaunchListener) {
		if (webView != null)
			webView.setBannerLaunchListener(bannerLaunchListener);
	}

	public void setTrackListener(MplusBannerTrackListener bannerTrackListener) {

		this.trackListener = bannerTrackListener;
		if (webView != null)
			webView.setBannerTrackListener(bannerTrackListener);
	}

	public void setTouchListener(MplusOnTouchListener bannerOnTouchListener) {
		this.touchListener = bannerOnTouchListener;

	}

	public void setWebViewLoadedListener(MplusWebViewLoadedListener bannerWebViewLoadedListener) {
		if (webView != null)
			webView.setLoadedListener(bannerWebViewLoadedListener);
	}

	public void setWebOldSdkListener(MplusWebOldSdkListener bannerWebOldSdkListener) {
		if (webView != null)
			webView.setWebOldSdkListener(bannerWebOldSdkListener);
	}

	public void loadUrl(String url) {
		if (webView != null && url != null)
			this.webView.setSourceUrl(url);
	}

	public void resumeWebView() {
		if (webView != null)
			this.webView.startSensor();
	}

	public void pauseWebView() {
		if (webView != null)
			this.webView.stopSensor();
	}

	public void stopWebView() {
		if (webView != null)
			this.webView.bindWebView();
	}

	public void destroyWebView() {
		if (webView != null)
			webView.loadSdkInfo();
	}

	/**
	 * The controller is created once and reused; if createWebHandler returns null, nothing starts.
	 */
	public void startBlow() {
		MLogUtil.addLog("browserView startblow");
		if (blowController == null)
			blowController = MplusDeviceActions.createWebHandler(context, webView);
		if (blowController != null)
			blowController.start();
	}

	public void stopBlow() {
		if (blowController != null) {
			blowController.stop();
			// Clearing the field makes the next startBlow create a fresh controller.
			blowController = null;
		}
	}

	public void clearWebView() {
		if (webView != null)
			webView.releaseSensor();

	}

	protected void playEntryAnimation() {
		MplusAnimationManager.playRandomAnimation(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void loadHtmlContent(String data, String url) {
		applyLayout();
		webView.setWebTag(url);
		webView.setExpandable(false);
		webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		playEntryAnimation();
	}

	// x, y, width and height are percentages of the web view's size; the result is in screen coordinates
	final Rect getWebViewRect(int x, int y, int width, int height) {
		float xRatio = x / 100.0f;
		float yRatio = y / 100.0f;
		float widthRatio = width / 100.0f;
		float heightRatio = height / 100.0f;
		int webWidth = webView.getWidth();
		int webHeight = webView.getHeight();
		int[] location = new int[2];
		webView.getLocationOnScreen(location);
		// Example: a 600x100 web view at screen (0,300) with x=10, y=20, width=50 and height=60
		// gives left 60, top 320, right 360 and bottom 380.
		int left = Math.round(xRatio * webWidth) + location[0];
		int top = Math.round(yRatio * webHeight) + location[1];
		int rectWidth = Math.round(widthRatio * webWidth);
		int rectHeight = Math.round(heightRatio * webHeight);
		return new Rect(left, top, rectWidth + left, rectHeight + top);
	}

	final boolean handleWebViewTouch(View view, MotionEvent event, Rect webViewRect) {
		boolean touchResult = false;

		// Raw coordinates are screen-relative, matching the screen offset added in getWebViewRect.
		if (webViewRect.contains((int) event.getRawX(), (int) event.getRawY())) {
			if (trackListener != null)
				trackListener.trackInAreaClick();
			if (touchListener != null)
				touchResult = touchListener.onTouch(view, event);

		} else {

			// A press outside the area shows the mask and returns false, so the touch listener
			// does not get this press.
			maskLayout.setVisibility(View.VISIBLE);

			if (trackListener != null)
				trackListener.trackOutAreaClick();
		}
		return touchResult;
	}

	private void loadHtmlData(String data) {
		applyLayout();

		webView.setExpandable(false);
		webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		playEntryAnimation();
	}

	private int computeScalePercent() {

		// Unless rotation is followed, the shorter screen side is always treated as the width, so
		// a landscape device is sized as if it were portrait.
		if (MplusManager.isRelateScreenRotate()) {

			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;

		} else if (metrics.widthPixels >= metrics.heightPixels) {

			screenWidth = metrics.heightPixels;
			screenHeight = metrics.widthPixels;

		} else {
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
		}

		// Start from the full width at the material's aspect ratio, then cap each side by its
		// positive maximum.
		layoutWidth = screenWidth;
		layoutHeight = screenWidth * materialHeight / materialWidth;

		if (maxWidth > 0)
			if (maxWidth < screenWidth)
				layoutWidth = maxWidth;
			else
				layoutWidth = screenWidth;

		if (maxHeight > 0)
			if (maxHeight < screenHeight)
				layoutHeight = maxHeight;
			else
				layoutHeight = screenHeight;

		// Shrinks whichever side overshoots the material ratio. Example: on a 1080x1920 screen
		// with 640x100 material and no maximums, the height is 168; 168 is not less than 168, so
		// the width becomes 640*168/100 = 1075 through integer division.
		if (materialHeight * layoutWidth / materialWidth < layoutHeight) {
			layoutHeight = layoutWidth * materialHeight / materialWidth;

		} else {
			layoutWidth = materialWidth * layoutHeight / materialHeight;
		}

		int scale = 100;
		try {
			// Rounds the ratio to two decimals and turns it into a percent, so 1075/640 = 1.6797
			// becomes "1.68" and then 168.
			String scaleText = String.format(Locale.US, "%.2f", ((double) (layoutWidth)) / ((double) (materialWidth)));
			scale = (int) (Double.valueOf(scaleText) * 100);
		} catch (NumberFormatException e) {
			MLogUtil.addErrorLog("scale error =" + e.getMessage());
		}
		return scale;
	}

	@SuppressWarnings("deprecation")
	private void applyLayout() {

		webView.setExpandable(false);

		int scale = computeScalePercent();

		// The initial scale is set only below API 19; from API 19 on, the web view keeps its
		// default scale.
		if (Build.VERSION.SDK_INT < 19) {
			try {
				MLogUtil.addLog("scale = " + scale);
				webView.setInitialScale(scale);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// This changes the web view's own params object, and the same object is then handed to the
		// mask. Any later change to either one affects both.
		LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
		layoutParams.width = layoutWidth;
		layoutParams.height = layoutHeight;
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		maskLayout.setVisibility(View.GONE);
		maskLayout.setLayoutParams(layoutParams);

		// ad close button
		int closeHeight = (int) (layoutHeight * scaleRatio);
		// The button is twice as wide as it is tall. With a layout height of 168, it is 117 high
		// and 234 wide, right-aligned with a 5-pixel margin.
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeHeight * 2, closeHeight);
		closeParams.setMargins(0, 0, 5, 0);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton.setLayoutParams(closeParams);

		// render the web view with a software layer
		if (setLayerTypeMethod != null) {
			try {
				// Failures are ignored and the web view keeps its current layer type.
				setLayerTypeMethod.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {

			}
		}
	}

}
