/*
 * Handles browser chrome events for the host browser view by writing into its shared fields. The
 * loading indicator is removed once progress reaches 80, the page title and touch-icon URL are
 * copied over, and page alerts and location prompts become blocking dialogs. Full-screen custom
 * views swap places with the web view through its container and callback fields.
 */
package cn.com.qualezo.sdk.show.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowserChromeClient extends WebChromeClient {
	final MplusBrowserView browser;

	BrowserChromeClient(MplusBrowserView browserView) {
		this.browser = browserView;
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		return super.getDefaultVideoPoster();
	}

	@Override
	public View getVideoLoadingProgressView() {
		return super.getVideoLoadingProgressView();
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		// The Allow and Deny buttons answer the request for this origin only; the third argument,
		// false, keeps the choice from being remembered.
		AlertDialog.Builder builder = new AlertDialog.Builder(browser).setTitle("是否允许获取您的位置信息").setMessage(origin)
				.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, true, false);
					}
				}).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				});
		// The dialog can't be cancelled, so the callback is always answered by one of the two
		// buttons.
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	@Override
	public void onHideCustomView() {
		// Nothing is showing, so there is no view to remove and no callback to notify.
		if (browser.customView == null)
			return;

		browser.customView.setVisibility(View.GONE);
		browser.customViewContainer.removeView(browser.customView);
		browser.customView = null;
		browser.customViewContainer.setVisibility(View.GONE);
		// The container is emptied and the field cleared before the callback runs, so a later
		// onShowCustomView starts from a clean state.
		browser.customViewCallback.onCustomViewHidden();
		browser.webView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// Returning true tells the WebView the alert is handled here; the page stays blocked until
		// the OK button confirms the result.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(browser).setTitle(message).setPositiveButton("确定",
				new JsConfirmListener(this, result));
		dialogBuilder.setCancelable(false);
		dialogBuilder.create();
		dialogBuilder.show();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress >= 80) {
			// The null check plus clearing the field makes this run only once, even though
			// progress keeps reporting values of 80 and above.
			if (browser.loadingView != null) {
				browser.loadingView.setVisibility(View.GONE);
				browser.loadingView.stopGif();
				browser.loadingView = null;
			}
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		browser.setTitle(title);
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		browser.touchIconUrl = url;
		super.onReceivedTouchIconUrl(view, url, precomposed);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// The web view is hidden before the busy check, so when a custom view is already showing,
		// the new request is refused while the web view stays hidden.
		browser.webView.setVisibility(View.GONE);

		if (browser.customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		browser.customViewContainer.addView(view);
		browser.customView = view;
		browser.customViewCallback = callback;
		browser.customViewContainer.setVisibility(View.VISIBLE);
	}
}
