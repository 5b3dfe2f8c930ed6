package cn.com.qualezo.sdk.show.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.qualezo.sdk.show.util.ResourceImageCache;

/**
 * Full-screen dialog that hosts the expanded web view with a close button in the top-right corner.
 * The views and the window are sized from the screen, not from the configured dialog sizes.
 */
public class ExpandDialog extends Dialog {
	DisplayMetrics displayMetrics;

	/** The Relative Layout which contains the webview and close button */
	RelativeLayout rootLayout;

	/** The Relative Layout which the webview and close button sit */
	RelativeLayout contentLayout;

	/** The close min height. */
	private int closeMinHeight = 50; // This is multiplied by the screen density
										// below.

	/** The close min width. */
	private int closeMinWidth = 50; // This is multiplied by the screen density
									// below.

	/** The close button */
	private ImageView closeButton;

	/** The locking flag to prevent rotation race conditions */
	Object lock = new Object();

	/** Dialog and screen sizes */
	int dialogWidth;
	int dialogHeight;
	int screenWidth;
	int screenHeight;

	/** Keep a reference to the WebViews for the Expand Dialog */
	MplusWebView webView;

	/** Keep a reference to the configuration settings for the ExpandDialog */
	AdStateHolder config;

	private RelativeLayout.LayoutParams webViewParams;

	/**
	 * Anchors the close button to the top-right of contentLayout. It is added after the web view,
	 * so it draws on top of it.
	 */
	protected RelativeLayout.LayoutParams createCloseParams() {
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		return params;
	}

	/**
	 * Context
	 */
	Context context;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 * @param webView
	 *            MplusWebView
	 * @param config
	 *            AdStateHolder
	 */
	public ExpandDialog(Context context, MplusWebView webView,
			AdStateHolder config) {
		super(context);
		this.context = context;
		this.webView = webView;
		this.config = config;
	}

	/**
	 * Set the dialog configuration.
	 * 
	 * @param config
	 *            The new config
	 */
	public void setConfig(AdStateHolder config) {
		this.config = config;
	}

	/**
	 * Update the dialog configuration and the close button image.
	 * 
	 * @param config
	 *            The new config
	 */
	public void updateConfig(AdStateHolder config) {
		// Must only be called after onCreate, because closeButton is created there. A null config
		// or null useCustomClose leaves the current image. If useCustomClose is true, the image is
		// cleared but the button stays clickable.
		this.config = config;

		if (config != null && config.useCustomClose != null) {
			if (!config.useCustomClose) {
				Bitmap closeImage = ResourceImageCache.getBitmap(context,
						"mplus_mraid_close.png");
				closeButton.setImageBitmap(closeImage);
				closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				closeButton.setImageBitmap(null);
			}
		}
	}

	private WindowManager.LayoutParams savedWindowParams;

	@Override
	/**
	 * Dismiss the dialog.
	 */
	public void dismiss() {
		// Reapplies the window attributes captured in onCreate before the dialog goes away.
		if (savedWindowParams != null) {
			getWindow().setAttributes(savedWindowParams);
		}

		// Unhooks the rotation listener so later rotations stop resizing this dialog. Removing all
		// views detaches the web view, which may have been passed in by the caller.
		webView.setOrientationChangeListener(null);
		contentLayout.removeAllViews();
		super.dismiss();
	}

	@Override
	/**
	 * Create the dialog.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Make the backdrop of the Dialog black.
		ColorDrawable cd = new ColorDrawable(0xFF000000);
		this.getWindow().setBackgroundDrawable(cd);

		// If Honeycomb, enable hardware acceleration.
		if (Integer.valueOf(Build.VERSION.SDK) >= 11)
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// Assume we can't press outside of the dialog to close it.
		this.setCancelable(false);
		displayMetrics = context.getResources()
				.getDisplayMetrics();
		Rect visibleFrame= new Rect();
		if(context instanceof Activity){
			Window window= ((Activity)context).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		}
		screenWidth = displayMetrics.widthPixels;
		// The top of the visible frame is only known for Activity contexts. Otherwise the rect
		// stays empty and the full height is used. Example: 1920 - 72 = 1848.
		screenHeight = displayMetrics.heightPixels - visibleFrame.top;
		// Calculate the close button sizes based on the density of the device.
		float density = displayMetrics.density;
		closeMinHeight *= density;
		closeMinWidth *= density;
 

		// Determine the sizes of the dialog (based on whether width or height
		// were set).
		if (config.width == null || config.width <= 0) {
			dialogWidth = screenWidth;
		} else {
			dialogWidth = config.width;
		}
		if (config.height == null || config.height <= 0) {
			dialogHeight = screenHeight;
		} else {
			dialogHeight =  config.height;
		}

		 

		// Create the root layout.
		rootLayout = new RelativeLayout(context);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
		this.setContentView(rootLayout);

		final Window w = getWindow();
		WindowManager.LayoutParams wlp = w.getAttributes();

		// Captured before the dim change so that dismiss can reapply it.
		savedWindowParams = new WindowManager.LayoutParams();
		savedWindowParams.copyFrom(wlp);
		// A zero dim amount keeps whatever is behind the dialog from being darkened.
		wlp.dimAmount = 0.0f;

		w.setAttributes(wlp);
		this.getWindow().setLayout(screenWidth, screenHeight);

		// Create the content (background) layout;
		contentLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				screenWidth, screenHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.setLayoutParams(params);
		rootLayout.addView(contentLayout);

		context.getResources().getConfiguration();
		
		 if (webView == null) {
		      webView = new MplusWebView(context);
		 }


		if (webView.isTransparent()) {
			webView.setBackgroundColor(0x00000000);
		}

		webViewParams = new RelativeLayout.LayoutParams(
				this.screenWidth, this.screenHeight);

		webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		webView.setLayoutParams(webViewParams);
		contentLayout.addView(webView);

		closeButton = new ImageView(context);
		closeButton.setMinimumHeight(closeMinHeight);
		closeButton.setMinimumWidth(closeMinWidth);
		closeButton.setBackgroundColor(0x00000000);

		// Same rule as updateConfig: only an explicit false shows the close image.
		if (config!=null && config.useCustomClose != null) {
			if (!config.useCustomClose) {
				Bitmap closeImage = ResourceImageCache.getBitmap(context,
						"mplus_mraid_close.png");
				closeButton.setImageBitmap(closeImage);
				closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}

		closeButton.setOnClickListener(new CloseClickListener(this));

		if (closeButton != null) {
			closeButton.setLayoutParams(createCloseParams());
			contentLayout.addView(closeButton);
		}
		
		// Registered last, because the listener resizes rootLayout, contentLayout and webView,
		// which must exist first.
		webView.setOrientationChangeListener(new OrientationListener(this));
	}

	 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The dialog is not cancelable, so Back does not close it by itself. pendingTask is the
		// only reaction.
		if (keyCode == KeyEvent.KEYCODE_BACK && config != null
				&& config.pendingTask != null) {
			config.pendingTask.run();
		}
		return super.onKeyDown(keyCode, event);
	}

}
