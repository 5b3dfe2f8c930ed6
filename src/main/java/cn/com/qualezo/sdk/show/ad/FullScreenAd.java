/*
 * Full-screen ad controller on BaseController. The constructor wires a resume listener that
 * reloads while started, an AdMaterialHandler that stores the loaded material, and a track
 * listener and a launch listener. clearState then shows a SkipAdDialog for that material, with its
 * countdown taken from the ad entity and its listeners attached. openUrl sends a click either to
 * the system viewer or to the in-app MplusBrowserView. clearState reports a failure if it is
 * called before a material has been stored.
 */
package cn.com.qualezo.sdk.show.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.com.qualezo.sdk.base.entity.MAdType;
import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.show.conListener.MplusFsControllerListener;
import cn.com.qualezo.sdk.show.conListener.MplusFsLaunchListener;
import cn.com.qualezo.sdk.show.conListener.MplusFsTrackListener;
import cn.com.qualezo.sdk.show.views.MplusBrowserView;
import cn.com.qualezo.sdk.show.views.SkipAdDialog;
import cn.com.qualezo.sdk.util.MLogUtil;

public class FullScreenAd extends BaseController {

    /**
     * Every use checks for null, so with no listener set, events are silently dropped.
     */
    MplusFsControllerListener controllerListener;
    /**
     * Null until AdMaterialHandler stores a loaded material.
     */
    MMaterial material;
    MplusFsTrackListener trackListener;
    /**
     * The dialog from the latest clearState; stop and the listeners touch it only when it is
     * non-null.
     */
    SkipAdDialog dialog;
    private MplusFsLaunchListener launchListener;

    public FullScreenAd(Context context, String adId) {
        super(context, adId, MAdType.FullScreen);
        // Runs in the constructor so that the handler and listeners exist before the controller is
        // used.
        requestInitData();
    }

    private void requestInitData() {
        adListener = new FullScreenResumeListener(this);
        registerStateListener(this.adListener);
        handler = new AdMaterialHandler(this);
        trackListener = new FullScreenTrackListener(this);
        launchListener = new FullScreenLaunchListener(this);
    }

    /**
     * An empty URL or a null context does nothing; a null URL would throw here.
     */
    void openUrl(String url) {
        if (url.length() > 0 && this.context != null) {
            try {
                // isOpenSys chooses the system VIEW intent; otherwise the in-app browser opens.
                if (this.adEntity.isOpenSys()) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    this.context.startActivity(intent);
                    if (this.trackListener != null) {
                        this.trackListener.trackFsClosed();
                    }
                } else {
                    Uri.parse(url);
                    // The browser reads the launch listener and ad entity from static state, so
                    // both are set before startActivity.
                    MplusBrowserView.setFullscreenListener(launchListener);
                    MplusBrowserView.setAdEntity(this.adEntity);
                    Intent intent = new Intent();
                    // NEW_TASK lets startActivity work from a context that is not an Activity.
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
                        this.trackListener.trackFsClosed();
                    }
                }
            } catch (Exception e) {
                MLogUtil.addErrorLog("fs onClick targetUrl is error  or AdBrowserView is not in AdBrowserView");
            }
        }
    }

    /**
     * Shows the ad dialog; it needs an Activity context that is not finishing and a stored
     * material.
     */
    public void clearState() {
        if (this.context instanceof Activity) {
            if (((Activity) this.context).isFinishing()) {
                MLogUtil.addErrorLog("mcontext instanceof Activity is finishing");
            } else if (this.material == null) {
                MLogUtil.addErrorLog("fs mAdMateriadl is null");
                if (this.controllerListener != null) {
                    this.controllerListener.onFsFailedToReceiveAd();
                }
            } else {
                this.dialog = new SkipAdDialog(this.context, this.material);
                if (this.adEntity.getRt() != null) {
                    try {
                        // rt is read as whole seconds: "5" sets a 5 second countdown, "0" or a
                        // negative value keeps the dialog's default, and non-numeric text is
                        // logged and ignored.
                        int skipSeconds = Integer.valueOf(this.adEntity.getRt()).intValue();
                        if (skipSeconds > 0) {
                            this.dialog.setSkipSeconds(skipSeconds);
                        }
                    } catch (NumberFormatException e) {
                        MLogUtil.addErrorLog("fs 倒计时时间错误");
                    }
                }
                // Not cancelable, so the Back key cannot dismiss the dialog.
                this.dialog.setCancelable(false);
                this.dialog.loadScript(this.downloadTrack);
                this.dialog.setLoadedListener(new FullScreenWebLoadedListener(this));
                this.dialog.setTouchListener(new FullScreenTouchListener(this));
                // The same track listener instance that openUrl uses.
                this.dialog.setTrackListener(trackListener);
                this.dialog.setOldSdkListener(new WebSdkBridge(this));
                this.dialog.setLaunchListener(launchListener);
                if (this.adEntity != null) {
                    this.dialog.setAdEntity(this.adEntity);
                }
                this.dialog.show();
            }
        } else {
            MLogUtil.addErrorLog("context must instanceof Activity");
        }
    }

    public void setControllerListener(MplusFsControllerListener listener) {
        this.controllerListener = listener;
    }

    @Override
    public void stop() {
        MLogUtil.addLog("fs stop");
        // The timer is released before dismissing, and only while the dialog is showing;
        // BaseController.stop runs in every case.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.releaseFsTimer();
            this.dialog.dismiss();
        }
        super.stop();
    }

    @Override
    public void start() {
        super.start();
    }
}
