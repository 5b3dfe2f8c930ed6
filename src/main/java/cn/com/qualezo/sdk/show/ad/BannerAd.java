/*
 * Controls one banner ad. The constructor builds a MplusBannerView inside the given MplusBanner
 * container and wires it to handler objects for tracking, page load, touch, web-page calls and
 * launch events, each holding this instance. Clicks open their target either through the system
 * ACTION_VIEW handler or in the MplusBrowserView activity, and a click is tracked after either
 * launch. Refresh depends on lifecycle flags inherited from BaseController: requestAd schedules
 * the refresh timer only while refresh is enabled and every flag is clear, clearState sets
 * destroyed to block it, and requestInitData or requestDebugAd clear flags again.
 */
package cn.com.qualezo.sdk.show.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.qualezo.sdk.base.entity.MAdType;
import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.show.api.MplusBanner;
import cn.com.qualezo.sdk.show.conListener.MplusBannerControllerListener;
import cn.com.qualezo.sdk.show.conListener.MplusBannerLaunchListener;
import cn.com.qualezo.sdk.show.conListener.MplusBannerTrackListener;
import cn.com.qualezo.sdk.show.conListener.MplusOnTouchListener;
import cn.com.qualezo.sdk.show.conListener.MplusWebViewLoadedListener;
import cn.com.qualezo.sdk.show.listener.MplusWebOldSdkListener;
import cn.com.qualezo.sdk.show.views.MplusBannerView;
import cn.com.qualezo.sdk.show.views.MplusBrowserView;
import cn.com.qualezo.sdk.util.MLogUtil;

/**
 * 业务逻辑类
 */
public class BannerAd extends BaseController {

    MplusBannerView bannerView;
    /**
     * Host layout; it may be null, in which case the banner view is built but never attached.
     */
    private MplusBanner banner;
    // 刷新时间间隔
    private final int minRefreshInterval = 20;
    /**
     * Starts at 0, which requestAd treats as enabled because only -1 disables refresh; the minimum
     * of 20 is applied only when setRefreshInterval is called.
     */
    int refreshInterval = 0;

    // 回调接口参数
    Handler stateHandler;

    MplusBannerControllerListener controllerListener;
    private MplusWebViewLoadedListener webLoadedListener;
    private MplusOnTouchListener touchListener;
    private MplusWebOldSdkListener webOldSdkListener;// SDK交互接口--old sdk使用
    protected MplusBannerTrackListener trackListener;
    MMaterial material;

    MplusBannerLaunchListener launchListener; // 全屏加载状态

    public BannerAd(Context context, String publisherId, MplusBanner banner) {
        super(context, publisherId, MAdType.Banner);
        this.banner = banner;
        buildAdBundle();
    }

    /**
     * 打开链接
     */
    void openTarget(String targetUrl) {

        // An empty URL or a missing context does nothing. Exceptions from starting either activity
        // are caught below, so no click is tracked when a launch fails.
        if (targetUrl.length() > 0 && context != null) {
            try {
                if (adEntity.isOpenSys()) {
                    // 系统打开
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri url = Uri.parse(targetUrl);
                    intent.setData(url);
                    context.startActivity(intent);
                    if (trackListener != null) {
                        trackListener.trackClick();
                    }
                } else {
                    // The launch listener and the ad entity reach the browser through static calls
                    // on MplusBrowserView rather than through the intent, so they are set before
                    // the activity starts.
                    MplusBrowserView.setBannerListener(launchListener);
                    MplusBrowserView.setAdEntity(adEntity);
                    Intent intent = new Intent();
                    // NEW_TASK lets the activity start from a context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("browserurl", targetUrl);
                    bundle.putBoolean("istransparent",
                            material.ismTransparent());
                    if (downloadTrack != null) {
                        bundle.putString("downloadtrack", downloadTrack);
                    }
                    intent.putExtras(bundle);
                    intent.setClass(context, MplusBrowserView.class);
                    context.startActivity(intent);
                    if (trackListener != null) {
                        trackListener.trackClick();
                    }
                }
            } catch (Exception e) {
                MLogUtil.addErrorLog("banner onClick targetUrl is error or "
                        + "AdBrowserView is not in AdBrowserView");
            }
        }
    }

    /**
     * Called once from the constructor. Every listener created here receives this instance, and
     * the listeners are handed to bannerView only after all of them exist.
     */
    private void buildAdBundle() {
        adListener = new BannerStateCallback(this);
        registerStateListener(adListener);
        handler = new BannerMessageHandler2(this);
        if (banner != null) {
            banner.setGravity(Gravity.CENTER);
        }

        bannerView = new MplusBannerView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (banner != null) {
            this.banner.addView(bannerView, params);
        }

        trackListener = new BannerTrackHandler(this);
        webLoadedListener = new WebViewLoadHandler(this);
        touchListener = new BannerTouchHandler(this);
        webOldSdkListener = new WebBridge(this);
        launchListener = new BannerLaunchHandler(this);

        bannerView.setTrackListener(trackListener);
        bannerView.setWebViewLoadedListener(webLoadedListener);
        bannerView.setTouchListener(touchListener);
        bannerView.setLaunchListener(launchListener);
        bannerView.setWebOldSdkListener(webOldSdkListener);

        stateHandler = new BannerStateHandler(this);

    }

    /**
     * 重置广告状态
     */
    final void requestDebugAd() {
        // Clearing all five flags makes the next requestAd eligible to schedule again.
        initialized = false;
        loaded = false;
        hasError = false;
        closed = false;
        destroyed = false;
        if (bannerView != null) {
            bannerView.stopBlow();
        }
    }

    /**
     * 标记为暂停状态
     */
    public final void clearState() {
        MLogUtil.addLog("visibileParse");
        // Only the destroyed flag is set; requestAd then refuses to schedule until requestInitData
        // clears it.
        destroyed = true;
    }

    /**
     * @param interval 刷新时间，最小20，设置-1 为不刷新
     */
    public void setRefreshInterval(int interval) {
        refreshInterval = interval;
        // Values are clamped: 5 or 0 become 20, 45 stays 45, -1 stays -1 to disable refresh, and
        // any other negative value such as -5 becomes 20.
        if (refreshInterval != -1 && refreshInterval < minRefreshInterval) {
            refreshInterval = minRefreshInterval;
        }
    }

    /**
     * 设置BannerView控制器监听
     */
    public void setControllerListener(
            MplusBannerControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    public final void requestInitData() {
        MLogUtil.addLog("visibileResume");
        destroyed = false;
        requestAd();
    }

    /**
     * 满足条件时启动刷新
     */
    public final void requestAd() {
        MLogUtil.addLog(String.valueOf(refreshInterval != -1)
                + String.valueOf(initialized) + String.valueOf(loaded)
                + String.valueOf(closed) + String.valueOf(hasError)
                + String.valueOf(destroyed));
        // refreshTimer comes from BaseController and may be null, in which case nothing is
        // scheduled even when every flag allows it.
        if (refreshInterval != -1 && !initialized && !loaded && !hasError
                && !closed && !destroyed && refreshTimer != null) {
            refreshTimer.schedule();
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (bannerView != null) {
            bannerView.clearWebView();
        }
    }
}
