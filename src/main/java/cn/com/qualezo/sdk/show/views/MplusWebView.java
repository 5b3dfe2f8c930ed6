/*
 * A WebView for ad creatives. The constructor applies the settings, builds MraidCommandHandler and
 * MplusMraidInterface, exposes MplusJavascriptInterface to page scripts as "mplussdk" and installs
 * the chrome and web clients. Native data reaches the page through javascript: URLs: loadSdkInfo
 * (device and ad fields), injectJavascript (only when jsEnabled) and fireBlowEvent. Native
 * listeners hear about banner state through the notify methods and the listeners passed on to
 * commandHandler. Attaching turns on orientation tracking. Detaching turns it off and unregisters
 * sensors.
 */
package cn.com.qualezo.sdk.show.views;

import cn.com.qualezo.sdk.show.util.MplusEnumUtil;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.qualezo.sdk.base.util.CacheConfig;
import cn.com.qualezo.sdk.base.entity.MAdEntity;
import cn.com.qualezo.sdk.show.conListener.MplusBannerLaunchListener;
import cn.com.qualezo.sdk.show.conListener.MplusBannerTrackListener;
import cn.com.qualezo.sdk.show.conListener.MplusItstTrackListener;
import cn.com.qualezo.sdk.show.conListener.MplusWebViewLoadedListener;
import cn.com.qualezo.sdk.show.listener.MplusJavascriptInterface;
import cn.com.qualezo.sdk.show.listener.MplusMraidInterface;
import cn.com.qualezo.sdk.show.listener.MplusOrientationChangeListener;
import cn.com.qualezo.sdk.show.conListener.MplusFsLaunchListener;
import cn.com.qualezo.sdk.show.listener.MplusWebOldSdkListener;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.PLACEMENT_TYPES;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.STATES;
import cn.com.qualezo.sdk.show.util.SensorJsUtil;
import cn.com.qualezo.sdk.util.DeviceInfo;
import cn.com.qualezo.sdk.util.MLogUtil;

import java.net.URLEncoder;

public class MplusWebView extends WebView {

	/**
	 * 广告view是否可扩展
	 */
	protected boolean expandable = false;

	/**
	 * sdk版本号
	 */
	protected int sdkVersion = 0;

	/**
	 * webview类型
	 */
	MplusEnumUtil.PLACEMENT_TYPES placementType = MplusEnumUtil.PLACEMENT_TYPES.inline;
	/**
	 * 是否支持js交互,默认不支持
	 */
	boolean jsEnabled = false;

	/**
	 * Keeps sensor registration paired: repeated starts register once and repeated stops
	 * unregister once.
	 */
	private boolean sensorRegistered = false;
	/**
	 * Stored by setTransparent and returned by isTransparent. No other use is shown in this class.
	 */
	private boolean enabled = true;

	String expandWidth = null;
	String expandHeight = null;
	/**
	 * Held as text, like the width and height, as set through setAdParams.
	 */
	String expandUseCustomClose = "false";

	/**
	 * The configuration orientation read at construction.
	 */
	int orientation = -1;
	/**
	 * 背景源
	 */
	private String sourceUrl;

	/**
	 * 广告实体数据
	 */
	private MAdEntity adEntity;

	/**
	 * mraid的交互接口,主要供mraid标准的js监听交互,如同ormma的接口
	 */
	MplusMraidInterface mraidInterface;

	/**
	 * js交互接口,注册给js调用
	 */
	private MplusJavascriptInterface javascriptInterface;

	/**
	 * 上下文context
	 */
	protected Context context;
	DisplayMetrics displayMetrics;

	/**
	 * JS 设备回填信息
	 */
	String deviceInfoScript = "javascript:if(typeof sdkDeviceInfo !='undefined')sdkDeviceInfo.setSDKInfo({display:'android',sensor:1,sysV:'"
			+ Build.VERSION.SDK_INT
			+ "',sdkV:'2.0.1',lbs:'%s',mpp:'%s',sdkParam:{sysV:'%s',sensor:1,sdkV:'%s',display:'android',lbs:{lat:'%s',lng:'%s',dst:'%s',},adInfo:{mid:'%s',cid:'%s',aid:'%s',at:'%s',mpp:'%s',guid:'%s',mpid:'%s'},deviceID:{ut:'%s',muid:'%s',imei:'%s',mac:'%s',aaid:'%s'},deviceInfo:{net:'%s',bn:'%s',mnc:'%s',mn:'%s',pad:'%s'}}});";

	/**
	 * web标记监听，缓存判断每次web加载的事件
	 */
	private String webTag;

	/**
	 * webview的属性控制器，实现各个 状态钩子回调
	 */
	private MplusFsLaunchListener eventListener;

	/**
	 * webview加载成功的后续操作钩子回调
	 */
	MplusWebViewLoadedListener loadedCallback;

	/**
	 * Webview的加载监听、点击监听、发送感应监听
	 */
	MplusWebViewLoadedListener loadedListener;

	/**
	 * The last non-null listener given to setOnTouchListener.
	 */
	private View.OnTouchListener touchListener;

	/**
	 * 广告状态变化监听器：这里主要是web统计上报
	 */
	private MplusBannerLaunchListener bannerLaunchListener;

	/**
	 * 转屏速度控制，主要通过OrientationEventListener速度判定
	 */
	private OrientationEventListener orientationListener;

	/**
	 * 转屏监听引用，主要控制了转屏按钮的状态
	 */
	private MplusOrientationChangeListener orientationChangeListener;

	/**
	 * 帮助管理上报web各个事件
	 */
	private MraidCommandHandler commandHandler;

	/**
	 * commandHandler must exist before MplusJavascriptInterface, which wraps it. After
	 * addJavascriptInterface, page scripts can call it as window.mplussdk.
	 */
	public MplusWebView(Context context) {
		super(context);
		this.context = context;
		configureSettings();
		mraidInterface = new MplusMraidInterface(context, this);
		commandHandler = new MraidCommandHandler(context, this);
		javascriptInterface = new MplusJavascriptInterface(commandHandler, context);
		this.addJavascriptInterface(javascriptInterface, "mplussdk");
		displayMetrics = context.getResources().getDisplayMetrics();
		orientation = context.getResources().getConfiguration().orientation;
		setupClients();
	}

	/** 释放下重力感应 */
	private void unregisterSensor() {
		if (sensorRegistered) {
			MLogUtil.addLog("webview unregisterSensor");
			SensorJsUtil.unregisterSensors(context, this);
			sensorRegistered = false;
		}
	}

	/** 启动转屏监听 */
	private void enableOrientationListener() {
		if (null == orientationListener) {
			// Created once and reused, so detach and reattach toggle the same listener.
			orientationListener = new WebOrientationListener(this, context);
		}
		orientationListener.enable();
	}

	/** 释放转屏监听 */
	private void disableOrientationListener() {
		if (null != orientationListener) {
			orientationListener.disable();
		}
	}

	/** 注册重力感应监听 */
	private void registerSensor() {
		if (!sensorRegistered) {
			MLogUtil.addLog("webview registerSensor");
			SensorJsUtil.registerSensors(context, this);
			sensorRegistered = true;
		}
	}

	/** 广告加载成功的回调 */
	public void notifyBannerLaunch() {
		if (bannerLaunchListener != null) {
			bannerLaunchListener.onBannerLaunch();
		}
	}

	/** 转屏广告转屏的回调 */
	public void notifyOrientationChanged(int orientation) {
		if (orientationChangeListener != null) {
			orientationChangeListener.onOrientationChanged(orientation);
		}
	}

	/**
	 * @param adEntity
	 *            the adEntity to set
	 */
	public void setAdEntity(MAdEntity adEntity) {
		this.adEntity = adEntity;
	}

	/**
	 * @param bannerLaunchListener
	 *            the bannerLaunchListener to set
	 */
	public void setBannerLaunchListener(MplusBannerLaunchListener bannerLaunchListener) {
		this.bannerLaunchListener = bannerLaunchListener;
	}

	/**
	 * @param bannerTrackListener
	 *            the bannerTrackListener to set
	 */
	public void setBannerTrackListener(MplusBannerTrackListener bannerTrackListener) {
		// commandHandler is set in the constructor, so in practice the listener is always passed
		// on.
		if (commandHandler != null) {
			commandHandler.setBannerTrackListener(bannerTrackListener);
		}
	}

	/**
	 * @param itstTrackListener
	 *            the itstTrackListener to set
	 */
	public void setItstTrackListener(MplusItstTrackListener itstTrackListener) {
		if (commandHandler != null) {
			commandHandler.setItstTrackListener(itstTrackListener);
		}
	}

	/**
	 * @param loadedListener
	 *            the loadedListener to set
	 */
	public void setLoadedListener(MplusWebViewLoadedListener loadedListener) {
		this.loadedListener = loadedListener;
	}

	/**
	 * @param orientationChangeListener
	 *            the orientationChangeListener to set
	 */
	public void setOrientationChangeListener(MplusOrientationChangeListener orientationChangeListener) {
		this.orientationChangeListener = orientationChangeListener;
	}

	/**
	 * @param webOldSdkListener
	 *            the webOldSdkListener to set
	 */
	public void setWebOldSdkListener(MplusWebOldSdkListener webOldSdkListener) {
		if (javascriptInterface != null) {
			javascriptInterface.setAdWebOldSdkListener(webOldSdkListener);
		}
	}

	/**
	 * @param placementType
	 *            the placementType to set
	 */
	public void setPlacementType(MplusEnumUtil.PLACEMENT_TYPES placementType) {
		this.placementType = placementType;
	}

	/**
	 * @param sourceUrl
	 *            the sourceUrl to set
	 */
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public void setAdParams(String width, String height, String useCustomClose) {
		this.expandWidth = width;
		this.expandHeight = height;
		this.expandUseCustomClose = useCustomClose;
	}

	/**
	 * @param jsEnabled
	 *            the jsEnabled to set
	 */
	public void setJsEnabled(boolean jsEnabled) {
		this.jsEnabled = jsEnabled;
	}

	/** 关闭广告 */
	public void notifyBannerDismiss() {
		if (bannerLaunchListener != null) {
			bannerLaunchListener.onBannerDismiss();
		}
	}

	/**
	 * @param loadedCallback
	 *            the loadedCallback to set
	 */
	public void setLoadedCallback(MplusWebViewLoadedListener loadedCallback) {
		this.loadedCallback = loadedCallback;
	}

	/**
	 * 注入脚本
	 * 
	 * @param js
	 */
	public void injectJavascript(String js) {

		// When jsEnabled is false (the default until setJsEnabled), the script is logged and
		// dropped. Example: "foo()" is loaded as "javascript:foo()".
		try {
			if (jsEnabled) {
				loadUrl("javascript:" + js);
			} else {
				MLogUtil.addErrorLog("injectJavascript disabled, skipping");
			}
		} catch (final Exception e) {
			MLogUtil.addErrorLog("injectJavascript - exception " + e.getMessage());
		}
	}

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setTransparent(boolean enabled) {
		this.enabled = enabled;
	}

	/** 广告加载完成 */
	public void notifyBannerLoaded() {
		if (bannerLaunchListener != null) {
			bannerLaunchListener.onBannerLoaded();
		}
	}

	/**
	 * 模拟吹气事件
	 * 
	 * @param blowValue
	 */
	public void fireBlowEvent(String blowValue) {
		// Not gated by jsEnabled. The typeof check makes this a no-op on pages that do not define
		// sdkDeviceInfo.
		loadUrl(String.format(
				"javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('blow',{type:'blow',value:'%s'})}",
				blowValue));
	}

	/** 设置广告是可以扩展类型 */
	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	/** 扩展图形用户界面,mraid state */
	public void notifyBannerExpand() {
		if (bannerLaunchListener != null) {
			bannerLaunchListener.onBannerExpand();
		}
	}

	/**
	 * @param webTag
	 *            the webTag to set
	 */
	public void setWebTag(String webTag) {
		this.webTag = webTag;
	}

	/** 收缩广告,mraid state */
	public void notifyBannerCollapse() {
		if (bannerLaunchListener != null) {
			bannerLaunchListener.onBannerCollapse();
		}
	}

	/** 大小调整,mraid state */
	public void notifyBannerResize() {
		if (bannerLaunchListener != null) {
			bannerLaunchListener.onBannerResize();
		}
	}

	/**
	 * @return the eventListener
	 */
	public MplusFsLaunchListener getEventListener() {
		return eventListener;
	}

	/**
	 * @return the bannerLaunchListener
	 */
	public MplusBannerLaunchListener getBannerLaunchListener() {
		return bannerLaunchListener;
	}

	/**
	 * @return the sourceUrl
	 */
	public String getSourceUrl() {
		return sourceUrl;
	}

	/**
	 * @return the enabled
	 */
	public boolean isTransparent() {
		return enabled;
	}

	/**
	 * @return the placementType
	 */
	public MplusEnumUtil.PLACEMENT_TYPES getPlacementType() {
		return placementType;
	}

	/**
	 * @return the expandable
	 */
	public boolean isExpandable() {
		return expandable;
	}

	/**
	 * @return the mraidInterface
	 */
	public MplusMraidInterface getMraidInterface() {
		return mraidInterface;
	}

	/**
	 * @return the javascriptInterface
	 */
	public MplusJavascriptInterface getJavascriptInterface() {
		return javascriptInterface;
	}

	/**
	 * @return the commandHandler
	 */
	public MraidCommandHandler getTrackHub() {
		return commandHandler;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Pairs with disableOrientationListener in onDetachedFromWindow.
		enableOrientationListener();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		disableOrientationListener();
		// Detaching always releases sensors, so a page that called startSensor does not keep
		// listening once off screen.
		this.releaseSensor();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		MLogUtil.addLog("adwebview onsizeChanged new w,h=" + w + "," + h);
		// Position and size reach mraidInterface only when JS is enabled. A size-change event is
		// fired only in the expanded or resized state, so default-state resizes stay silent.
		if (jsEnabled) {
			int location[] = { 0, 0 };
			this.getLocationOnScreen(location);
			int locationX = location[0];
			int locationY = location[1];
			if (this.mraidInterface != null) {
				mraidInterface.setCurrentPosition(locationX, locationY, w, h);
			}
			if (mraidInterface.getState() == MplusEnumUtil.STATES.expanded
					|| mraidInterface.getState() == MplusEnumUtil.STATES.resized) {
				MLogUtil.addLog("mraid.fireSizeChangeEvent wh=" + w + "," + h);
				mraidInterface.fireSizeChangeEvent(w, h);
			}
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * 初始化web的设置
	 */
	protected void configureSettings() {
		try {
			// If parsing fails, sdkVersion stays 0 and the narrow-viewport branch below is taken.
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		getSettings().setDefaultTextEncodingName("utf-8");
		getSettings().setSupportZoom(false);

		// API 19 以下不使用宽视口
		if (sdkVersion < 19) {
			getSettings().setUseWideViewPort(false);
		} else {
			getSettings().setUseWideViewPort(true);
		}
		getSettings().setLoadWithOverviewMode(true);

		// 去除滚动条
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		getSettings().setAllowFileAccess(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setGeolocationEnabled(true);
		getSettings().setDatabaseEnabled(true);
		this.setScrollbarFadingEnabled(true);
		getSettings().setPluginState(WebSettings.PluginState.ON);
	}

	/**
	 * mraid设置监听
	 */
	protected void setupClients() {
		// Both clients receive this view, so they can reach its listeners and interfaces.
		setWebChromeClient(new WebChromeHandler(this));
		setWebViewClient(new MplusWebViewClient(this));
	}

	public void bindWebView() {
		// Lets SensorJsUtil tell the page which sensors it supports.
		SensorJsUtil.pushSensorSupport(context, (WebView) this);
	}

	/**
	 * 获取设备信息,注入web
	 */
	public synchronized void loadSdkInfo() {
		try {
			// adEntity must be set first. Otherwise the NullPointerException is caught below and
			// nothing is loaded. The default lat/lng come from CacheConfig.offsetY/offsetX and are
			// replaced by non-empty values from the entity.
			String lat = String.valueOf(CacheConfig.offsetY);
			String lng = String.valueOf(CacheConfig.offsetX);
			if (!TextUtils.isEmpty(adEntity.getLat())) {
				lat = adEntity.getLat();
			}
			if (!TextUtils.isEmpty(adEntity.getLng())) {
				lng = adEntity.getLng();
			}
			String lbs = "lat=" + lat + "&lng=" + lng + "&dfn=" + adEntity.getDst();

			String mac = URLEncoder.encode(DeviceInfo.getMacAddress2(context), "utf-8");// mac2
			String imei = URLEncoder.encode(DeviceInfo.getImei(context), "utf-8");
			String androidId = URLEncoder.encode(DeviceInfo.getAndroidId(context), "utf-8");
			String uid = "mac";
			String muid = mac;
			// Picks one identifier for muid: MAC first, then IMEI, then Android ID, with uid
			// naming the choice. Example: an empty MAC and IMEI "123" give uid "imei" and muid
			// "123".
			if (TextUtils.isEmpty(mac)) {
				uid = "imei";
				muid = imei;
			}
			if (TextUtils.isEmpty(muid)) {
				uid = "aaid";
				muid = androidId;
			}
			String network = URLEncoder.encode(DeviceInfo.getNetworkType(context), "utf-8");// 联网方式
			String bn = URLEncoder.encode(android.os.Build.BRAND.replaceAll(" ", ""), "utf-8");// 厂商名称
			String pad = String.valueOf("200");
			String mnc = URLEncoder.encode(DeviceInfo.getOperatorCode(context), "utf-8");// 运营商
			String mn = URLEncoder.encode(Build.MODEL.replaceAll(" ", ""), "utf-8");// 型号

			// The 24 arguments fill the template's 24 %s slots strictly by position. As written,
			// mpid receives pad ("200") and pad receives adEntity.getIspad(), so any new field
			// needs an argument at the matching position.
			String js = String.format(deviceInfoScript, lbs, adEntity.getMpp(), Build.VERSION.SDK_INT,
					"2.0.1", lat, lng, adEntity.getDst(), adEntity.getAdMid(), adEntity.getAdCid(),
					adEntity.getAid(), String.valueOf("0"), adEntity.getMpp(), adEntity.getGuid(), pad, uid, muid,
					imei, mac, androidId, network, bn, mnc, mn, adEntity.getIspad());
			// Uses loadUrl directly, so it runs even when jsEnabled is false.
			loadUrl(js);
			MLogUtil.addLog("js=" + js);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener listener) {
		// A null listener leaves the stored reference unchanged while the platform listener is
		// still cleared. getTouchListener can therefore return a listener that is no longer
		// installed.
		if (null != listener) {
			this.touchListener = listener;
		}
		super.setOnTouchListener(listener);
	}

	/**
	 * @return the adEntity
	 */
	public MAdEntity getAdEntity() {
		return adEntity;
	}

	/** 开启摇一摇服务 */
	public void startSensor() {
		registerSensor();
	}

	/** 关闭摇一摇服务 */
	public void stopSensor() {
		unregisterSensor();
	}

	/**
	 * @return the touchListener
	 */
	public View.OnTouchListener getTouchListener() {
		return touchListener;
	}

	/**
	 * @return the webTag
	 */
	public String getWebTag() {
		return this.webTag;
	}

	public void releaseSensor() {
		// Same effect as stopSensor. onDetachedFromWindow calls it.
		unregisterSensor();
	}
}
