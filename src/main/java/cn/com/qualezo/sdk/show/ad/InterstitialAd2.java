/*
 * Interstitial controller on BaseController with the same shape as FullScreenAd, but using
 * ExpandDialog2 and interstitial listener types. The constructor installs a resume listener that
 * reloads while started, a BannerMessageHandler and a BannerTrackListenerAdapter; the
 * package-level fields let those helpers reach the controller. clearState shows the dialog for a
 * live Activity with a stored material. openUrl opens clicks in the system viewer or in
 * MplusBrowserView and calls trackClick.
 */
package cn.com.qualezo.sdk.show.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.com.qualezo.sdk.base.entity.MAdType;
import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.show.conListener.MplusItstControllerListener;
import cn.com.qualezo.sdk.show.conListener.MplusItstTrackListener;
import cn.com.qualezo.sdk.show.views.ExpandDialog2;
import cn.com.qualezo.sdk.show.views.MplusBrowserView;
import cn.com.qualezo.sdk.util.MLogUtil;

public class InterstitialAd2 extends BaseController {
    /**
     * Every use checks for null, so with no listener set, events are dropped.
     */
    MplusItstControllerListener controllerListener;
    ExpandDialog2 dialog;
    MMaterial material;
    protected MplusItstTrackListener trackListener;

    public InterstitialAd2(Context context, String adId) {
        super(context, adId, MAdType.Itst);
        requestInitData();
    }

    private void requestInitData() {
        adListener = new InterstitialResumeListener(this);
        registerStateListener(this.adListener);
        handler = new BannerMessageHandler(this);
        trackListener = new BannerTrackListenerAdapter(this);
    }

    /**
     * An empty URL or a null context does nothing; unlike FullScreenAd, no launch listener is
     * handed to the browser.
     */
    void openUrl(String url) {
        if (url.length() > 0 && this.context != null) {
            try {
                if (this.adEntity.isOpenSys()) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    this.context.startActivity(intent);
                    if (this.trackListener != null) {
                        this.trackListener.trackClick();
                    }
                    // The return skips the in-app browser path after a system-viewer launch.
                    return;
                }
                MplusBrowserView.setAdEntity(this.adEntity);
                Uri.parse(url);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("browserurl", url);
                // A null material throws here, and the catch below only logs it.
                bundle.putBoolean("istransparent", this.material.ismTransparent());
                if (downloadTrack != null) {
                    bundle.putString("downloadtrack", downloadTrack);
                }
                intent.putExtras(bundle);
                intent.setClass(this.context, MplusBrowserView.class);
                this.context.startActivity(intent);
                if (this.trackListener != null) {
                    this.trackListener.trackClick();
                }
            } catch (Exception e) {
                MLogUtil.addErrorLog("itst onClick targetUrl is error  or AdBrowserView is not in AdBrowserView");
            }
        }
    }

    /**
     * Each Activity branch returns, so the final log line is reached only for a context that is
     * not an Activity.
     */
    public void clearState() {
        if (this.context instanceof Activity) {
            if (((Activity) this.context).isFinishing()) {
                MLogUtil.addErrorLog("context instanceof Activity is finishing");
                return;
            } else if (this.material == null) {
                MLogUtil.addErrorLog("itst mAdMateriadl is null");
                if (this.controllerListener != null) {
                    this.controllerListener.onFailedToReceiveItstAd();
                    return;
                }
                return;
            } else {
                // Unlike the full-screen dialog, no countdown is set and cancelability is left at
                // the dialog's default.
                this.dialog = new ExpandDialog2(this.context, this.material);
                // Content is loaded with downloadTrack before the listeners are attached and the
                // dialog is shown.
                this.dialog.loadContent(this.downloadTrack);
                this.dialog.setTrackListener(this.trackListener);
                // New helper objects are created for each shown dialog.
                this.dialog.setTouchListener(new BannerTouchListener(this));
                this.dialog.setLoadedListener(new BannerWebLoadedListener(this));
                this.dialog.setOldSdkListener(new BannerWebSdkBridge(this));
                this.dialog.setLaunchListener(new BannerLaunchListenerAdapter(this));
                if (this.adEntity != null) {
                    this.dialog.setAdEntity(this.adEntity);
                }
                this.dialog.show();
                return;
            }
        }
        MLogUtil.addErrorLog("context must instanceof Activity");
    }

    public void setControllerListener(MplusItstControllerListener listener) {
        this.controllerListener = listener;
    }
}
