/*
 * Bridges calls from a banner's web page into actions on the shared BannerAd, its view or the
 * device. Tracking events go to sendTrack. Click, system-browser, video and in-app browser
 * requests start activities from banner.context. Sensor and blow calls toggle the banner view.
 * supports and loadsdkinfo post codes 0 and 1 to the state handler, so the web view is stopped or
 * destroyed on that handler's thread.
 */
package cn.com.qualezo.sdk.show.ad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.com.qualezo.sdk.base.enums.EtType;
import cn.com.qualezo.sdk.show.listener.MplusWebOldSdkListener;
import cn.com.qualezo.sdk.show.util.MplusDeviceActions;
import cn.com.qualezo.sdk.show.views.MplusBrowserView;
import cn.com.qualezo.sdk.util.MLogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

class WebBridge implements MplusWebOldSdkListener {
	
	BannerAd banner;
	
	WebBridge(BannerAd banner){this.banner = banner;}
	
	@Override
	public void actevt(EtType actEvtType) {
		try {
			// Only NumberFormatException is caught; it is logged and that track is dropped.
			banner.sendTrack(actEvtType);
		} catch (NumberFormatException e) {
			MLogUtil.addErrorLog("网页发送消息错误");
		}
	}

	@Override
	public void adClick(String adUrl) {
		try {
			// A non-empty URL is URL-decoded and opened, so "%2F" becomes "/". An empty URL, or a
			// decoding error, falls back to the entity's click URL, and nothing opens when the
			// entity is null.
			if (adUrl != null && adUrl.length() > 0) {
				String url = URLDecoder.decode(adUrl, "utf-8");
				banner.openTarget(url);
			} else {
				if (banner.adEntity != null) {
					banner.openTarget(banner.adEntity.getClickUrl());
				}
			}
		} catch (UnsupportedEncodingException e) {
			if (banner.adEntity != null) {
				banner.openTarget(banner.adEntity.getClickUrl());
			}
		}
	}

	@Override
	public void addbookmark(String bookmarkUrl) {
		MplusDeviceActions.addShortcut(banner.context, bookmarkUrl);
	}

	@Override
	public void addcalendar(String calendarUrl) {
		
	}

	@Override
	public void addpicture(String addPictureUrl) {
		
	}

	@Override
	public void closesensor() {
		// closesensor pauses and opensensor resumes the banner web view.
		banner.bannerView.pauseWebView();
	}

	@Override
	public void closeweb(String closeWebUrl) {
		// Finishes the shared in-app browser and clears the static reference, so a second call
		// does nothing.
		if (BaseController.browserView != null) {
			BaseController.browserView.finish();
			BaseController.browserView = null;
		}
	}

	@Override
	public void endblow() {
		banner.bannerView.stopBlow();
	}

	@Override
	public void loadsdkinfo(String url) {
		if (banner.stateHandler != null) {
			// Code 1 makes BannerStateHandler destroy the banner web view.
			banner.stateHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void openbysystem(String jsonString) {
		JSONObject jobResult;
		try {
			// jsonString must be a JSON object with a "url" key. A parse failure or a missing key
			// throws JSONException, whose stack trace is printed, and no activity starts.
			jobResult = new JSONObject(jsonString);
			String url = jobResult.getString("url");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(url));
			banner.context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void opensensor() {
		banner.bannerView.resumeWebView();
	}

	@SuppressWarnings("all")
	@Override
	public void openvideo(String videoUrl) {
		// An empty URL is ignored. Otherwise the URL is decoded and handed to a viewer as
		// video/mp4, and any exception is only logged.
		if (videoUrl.length() > 0) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.parse(URLDecoder.decode(videoUrl, "utf-8"));
				intent.setDataAndType(uri, "video/mp4");
				banner.context.startActivity(intent);
			} catch (Exception e) {
				MLogUtil.addErrorLog("播放video错误");
			}
		}
	}

	@SuppressWarnings("all")
	@Override
	public void openweb(String jsonUrl) {

		try {
			// These static setters hand the launch listener and the ad entity to MplusBrowserView
			// before it starts, so its open and close events reach the banner.
			MplusBrowserView.setBannerListener(banner.launchListener);
			MplusBrowserView.setAdEntity(banner.adEntity);

			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			// The extras tell the browser to open the decoded URL and whether to draw itself
			// transparent, as the material specifies.
			bundle.putBoolean("isopenweb", true);
			bundle.putString("browserurl", URLDecoder.decode(
					jsonUrl.toString(), "utf-8"));
			bundle.putBoolean("istransparent", banner.material.ismTransparent());
			intent.putExtras(bundle);
			intent.setClass(banner.context, MplusBrowserView.class);
			banner.context.startActivity(intent);
		} catch (Exception e) {
			MLogUtil.addErrorLog("网页地址错误");
		}
	}

	@Override
	public void startblow() {
		banner.bannerView.startBlow();
	}

	@Override
	public void supports() {
		if (banner.stateHandler != null) {
			// Code 0 makes BannerStateHandler stop the banner web view.
			banner.stateHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void vibrate(String vibUrl) {
		// vibUrl is passed unchanged to MplusDeviceActions, which interprets it.
		MplusDeviceActions.vibrate(banner.context, vibUrl);

	}
	
	
}
