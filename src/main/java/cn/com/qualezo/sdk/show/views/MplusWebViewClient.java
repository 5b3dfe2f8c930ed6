package cn.com.qualezo.sdk.show.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.qualezo.sdk.show.util.MplusEnumUtil.FEATURES;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.STATES;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.StreamUtil;

import java.net.URLDecoder;

class MplusWebViewClient extends WebViewClient {

	final MplusWebView v;

	MplusWebViewClient(MplusWebView mRAMIDWebView) {
		v = mRAMIDWebView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The MRAID environment is set up only when JavaScript support is on. The loaded callbacks
		// below run either way.
		if(v.jsEnabled){
		v.mraidInterface.setPlacementType(v.placementType);
		v.mraidInterface.setDeviceFeatures();
		if(v.mraidInterface.getDeviceFeatures().isSupported(FEATURES.inlineVideo))
		{
		if (v.context instanceof Activity) {
			((Activity) v.context).getWindow().setFlags(0x1000000,
					0x1000000);
		} else {
			MLogUtil
					.addLog("onPageFinished Video support enabled, but context is not an activity, so cannot adjust web view window properties for hardware acceleration");
		}
		}

		Rect rect = new Rect();
		if (v.context instanceof Activity) {
			((Activity) v.context).getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(rect);
		}

		int width = v.displayMetrics.widthPixels;
		// rect is zero when the context is not an Activity, so the full display height is used.
		int height = v.displayMetrics.heightPixels - rect.top;
		// Ad values are used only when all three are set. Otherwise the defaults are the screen
		// size and "false".
		if (v.adId != null && v.adType != null && v.adFlag != null)
			v.mraidInterface.setDefaultExpandProperties(
					Integer.valueOf(v.adId), Integer.valueOf(v.adType),
					v.adFlag);
		else
			v.mraidInterface.setDefaultExpandProperties(width, height, "false");
		v.mraidInterface.setScreenSize(width, height);
		v.mraidInterface.setMaxSize(width, height);

		int[] location = new int[2];
		int viewWidth = v.getWidth();
		int viewHeight = v.getHeight();
		location[0] = 0;
		location[1] = 0;
		v.getLocationOnScreen(location);
		int adx = location[0];
		int ady = location[1];

		v.mraidInterface.setDefaultPosition(adx, ady, viewWidth, viewHeight);
		v.mraidInterface.setCurrentPosition(adx, ady, viewWidth, viewHeight);
		// With a loaded callback the ad starts in the expanded state, otherwise in the default
		// state.
		if (v.loadedCallback != null) {
			v.mraidInterface.setState(STATES.expanded);
		} else {
			v.mraidInterface.setState(STATES.DEFAULT);
		}

		// Ready fires after size, position and state are set, so the page reads final values.
		v.mraidInterface.fireReadyEvent();
		v.mraidInterface.setViewable(true);
		v.mraidInterface.fireViewableChangeEvent(true);
		}
		// expandable makes the loaded callbacks run only on the first page finish. Later
		// navigations skip them.
		if (!v.expandable) {
			if (v.loadedListener != null) {
				v.loadedListener.onWebViewLoaded();
			}
			if (v.loadedCallback != null) {
				v.loadedCallback.onWebViewLoaded();
			}
			v.expandable = true;
			
		}

		MLogUtil.addLog("webview onPageFinish");
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		MLogUtil.addLog("onPageStarted issupportMraid = " + v.jsEnabled);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		final String rawUrl = url;
		try {
			// The URL is decoded before parsing, so an escaped scheme such as mailto is still
			// recognised.
			url = URLDecoder.decode(url, "UTF-8");
			Uri uri = Uri.parse(url);
			// A URL with no scheme gives a null scheme. The resulting exception falls back to
			// loadUrl.
			if (uri.getScheme().equalsIgnoreCase("mailto")) {
				StreamUtil.sendMail(v.context, url);
			} else if (uri.getScheme().equalsIgnoreCase("sms")) {
				StreamUtil.sendSms(v.context, url);
			} else if (uri.getScheme().equalsIgnoreCase("tel")) {
				StreamUtil.dial(v.context, uri);
			} else {
				webview.loadUrl(rawUrl);
			}
		} catch (Exception e) {
			webview.loadUrl(rawUrl);
		}
		// The WebView never loads the URL itself. Every URL goes through the branches above.
		return true;
	}

}
