/*
 * Shows native dialogs for MplusWebView's browser-chrome requests, built on its context. A
 * geolocation request shows the origin with allow and deny buttons; a JavaScript alert shows its
 * message as the title with one button that confirms the JsResult.
 */
package cn.com.qualezo.sdk.show.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebChromeHandler extends WebChromeClient

	{

	final MplusWebView owner;

	WebChromeHandler(MplusWebView webView) {
		owner = webView;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		super.onGeolocationPermissionsShowPrompt(origin, callback);
		final String requestOrigin = origin;
		final GeolocationPermissions.Callback permissionCallback = callback;
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(owner.context)
				.setTitle("是否允许获取位置信息")
				.setMessage(requestOrigin)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The last argument, false, keeps the choice from being retained, so each
						// request prompts again.
						permissionCallback.invoke(requestOrigin, true, false);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						permissionCallback.invoke(requestOrigin, false, false);
					}
				});
		// Non-cancelable, so the dialog closes only through a button, which answers the callback.
		dialogBuilder.setCancelable(false);
		dialogBuilder.show();

	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(owner.context)
				.setTitle(message).setPositiveButton("确定", new JsAlertClickListener(this,result));

		dialogBuilder.setCancelable(false);
		dialogBuilder.create();
		dialogBuilder.show();

		// Returning true tells WebView that this client handles the alert, so it shows none of its
		// own.
		return true;
	}

}
