/*
 * Handles page events for MplusWebView. When a page finishes and jsEnabled is set, it pushes
 * placement type, device features, expand defaults, screen and maximum sizes, position and state
 * to owner.mraidInterface, then fires the ready and viewable events. Whether or not that runs, a
 * finish while expandable is false notifies both load listeners. Clicked links go to mail, SMS or
 * dialer helpers by scheme, and any other link loads in the same view.
 */
package cn.com.qualezo.sdk.show.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.qualezo.sdk.show.util.MplusEnumUtil.FEATURES;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.STATES;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.StreamUtil;

import java.net.URLDecoder;

class MplusWebViewClient extends WebViewClient {

	final MplusWebView owner;

	MplusWebViewClient(MplusWebView webView) {
		owner = webView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if(owner.jsEnabled){
		owner.mraidInterface.setPlacementType(owner.placementType);
		owner.mraidInterface.setDeviceFeatures();
		if(owner.mraidInterface.getDeviceFeatures().isSupported(FEATURES.inlineVideo))
		{
		// Hardware acceleration is set on the Activity window only when inline video is supported;
		// any other context just logs.
		if (owner.context instanceof Activity) {
			((Activity) owner.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		} else {
			MLogUtil
					.addLog("onPageFinished Video support enabled, but context is not an activity, so cannot adjust web view window properties for hardware acceleration");
		}
		}

		// Without an Activity the rect stays zero, so nothing is subtracted from the height.
		Rect rect = new Rect();
		if (owner.context instanceof Activity) {
			((Activity) owner.context).getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(rect);
		}

		int width = owner.displayMetrics.widthPixels;
		// For example, a 1920-pixel-tall display with a frame top of 60 reports a height of 1860.
		int height = owner.displayMetrics.heightPixels - rect.top;
		// The expand values are used only when all three are set. Otherwise the defaults are the screen
		// size and "false".
		if (owner.expandWidth != null && owner.expandHeight != null && owner.expandUseCustomClose != null)
			owner.mraidInterface.setDefaultExpandProperties(
					Integer.valueOf(owner.expandWidth), Integer.valueOf(owner.expandHeight),
					owner.expandUseCustomClose);
		else
			owner.mraidInterface.setDefaultExpandProperties(width, height, "false");
		owner.mraidInterface.setScreenSize(width, height);
		owner.mraidInterface.setMaxSize(width, height);

		int[] location = new int[2];
		int viewWidth = owner.getWidth();
		int viewHeight = owner.getHeight();
		location[0] = 0;
		location[1] = 0;
		// The view's on-screen top-left corner and its size serve as both the default and the
		// current position.
		owner.getLocationOnScreen(location);
		int adx = location[0];
		int ady = location[1];

		owner.mraidInterface.setDefaultPosition(adx, ady, viewWidth, viewHeight);
		owner.mraidInterface.setCurrentPosition(adx, ady, viewWidth, viewHeight);
		if (owner.loadedCallback != null) {
			owner.mraidInterface.setState(STATES.expanded);
		} else {
			owner.mraidInterface.setState(STATES.DEFAULT);
		}

		// Ready fires only after every property above has been set.
		owner.mraidInterface.fireReadyEvent();
		owner.mraidInterface.setViewable(true);
		owner.mraidInterface.fireViewableChangeEvent(true);
		}
		// Setting expandable to true after notifying keeps later page finishes from notifying
		// again.
		if (!owner.expandable) {
			if (owner.loadedListener != null) {
				owner.loadedListener.onWebViewLoaded();
			}
			if (owner.loadedCallback != null) {
				owner.loadedCallback.onWebViewLoaded();
			}
			owner.expandable = true;
			
		}

		MLogUtil.addLog("webview onPageFinish");
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		MLogUtil.addLog("onPageStarted issupportMraid = " + owner.jsEnabled);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		// The undecoded URL is kept for every loadUrl call below.
		final String rawUrl = url;
		try {
			url = URLDecoder.decode(url, "UTF-8");
			Uri uri = Uri.parse(url);
			// A URL with no scheme gives a null scheme, so this call throws and the catch loads
			// the raw URL.
			if (uri.getScheme().equalsIgnoreCase("mailto")) {
				StreamUtil.sendMail(owner.context, url);
			} else if (uri.getScheme().equalsIgnoreCase("sms")) {
				StreamUtil.sendSms(owner.context, url);
			} else if (uri.getScheme().equalsIgnoreCase("tel")) {
				StreamUtil.dial(owner.context, uri);
			} else {
				webview.loadUrl(rawUrl);
			}
		} catch (Exception e) {
			webview.loadUrl(rawUrl);
		}
		// Returning true means WebView never navigates by itself; every load goes through the
		// calls above.
		return true;
	}

}
