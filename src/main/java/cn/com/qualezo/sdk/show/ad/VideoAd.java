/*
 * Controls one video ad. The constructor creates a visibility listener, a message handler, and
 * tracking, launch and touch handlers, each holding this instance. When a load result arrives,
 * VideoMessageHandler stores the material and calls bindVideoView to hand the material and these
 * listeners to whichever view it built. Click targets open either through ACTION_VIEW or in
 * MplusBrowserView and report a video start. showMenu pops a dialog over a live Activity, and stop
 * dismisses that dialog before the base stop.
 */
package cn.com.qualezo.sdk.show.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.com.qualezo.sdk.base.entity.MAdType;
import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.show.conListener.MplusVideoControllerListener;
import cn.com.qualezo.sdk.show.conListener.MplusVideoLaunchListener;
import cn.com.qualezo.sdk.show.conListener.MplusVideoTrackListener;
import cn.com.qualezo.sdk.show.views.MplusBrowserView;
import cn.com.qualezo.sdk.show.views.ViewWrapperDialog;
import cn.com.qualezo.sdk.show.views.VideoAdView;
import cn.com.qualezo.sdk.util.MLogUtil;

public class VideoAd extends BaseController {

    // 业务状态回调
    MplusVideoControllerListener controllerListener;
    // 监控回调接口
    protected MplusVideoTrackListener trackListener;
    private VideoTouchHandler viewListener;
    // 全屏加载状态
    private MplusVideoLaunchListener launchListener;
    VideoAdView videoView;
    MMaterial material;
    private ViewWrapperDialog popupMenu;

    public VideoAd(Context context, String publisherId) {
        super(context, publisherId, MAdType.Video);
        // clearState only creates and registers the listeners and the handler; it resets no state
        // flags.
        clearState();
    }

    /**
     * 初始化监听与消息处理
     */
    private void clearState() {
        adListener = new VideoVisibilityListener(this);
        registerStateListener(adListener);
        handler = new VideoMessageHandler(this);
        trackListener = new VideoTrackHandler(this);
        launchListener = new VideoLaunchHandler(this);
        viewListener = new VideoTouchHandler(this);

    }

    /**
     * 绑定铺放的view
     */
    void bindVideoView(VideoAdView view) {
        // Must run after material is set, since the view receives it here; viewStateListener is
        // inherited from BaseController and passed as is.
        view.setMaterial(material);
        view.setVideoTrackListener(trackListener);
        view.setTouchListener(viewListener);
        view.setVideoLaunchListener(launchListener);
        view.setViewStateListener(viewStateListener);
    }

    void openTarget(String targetUrl) {
        // An empty URL or a missing context does nothing; launch errors are caught and logged, and
        // no video start is tracked then.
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
                        trackListener.trackVideoStart();
                    }
                } else {
                    Uri.parse(targetUrl);

                    // The listener and the ad entity are passed through static calls on
                    // MplusBrowserView, not through the intent extras.
                    MplusBrowserView.setVideoListener(launchListener);
                    MplusBrowserView.setAdEntity(adEntity);
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("browserurl", targetUrl);
                    bundle.putBoolean("istransparent", material.ismTransparent());
                    if (downloadTrack != null) {
                        bundle.putString("downloadtrack", downloadTrack);
                    }

                    intent.putExtras(bundle);
                    intent.setClass(context, MplusBrowserView.class);
                    context.startActivity(intent);
                    if (trackListener != null) {
                        trackListener.trackVideoStart();
                    }
                }
            } catch (Exception e) {
                MLogUtil.addErrorLog("video onClick targetUrl is error  or AdBrowserView is not"
                        + " in AdBrowserView");
            }
        }
    }

    public void showMenu(View v) {

        // The dialog needs an Activity that is not finishing; any other context only logs an error
        // and shows nothing.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                MLogUtil.addErrorLog("context instanceof Activity is finishing");
                return;
            }
            // The dialog is kept in popupMenu so that stop can dismiss it.
            popupMenu = new ViewWrapperDialog(this.context, v);
            popupMenu.show();
        } else {
            MLogUtil.addErrorLog("context must instanceof Activity");
        }

    }

    public void setControllerListener(
            MplusVideoControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    @Override
    public void stop() {
        MLogUtil.addLog("video stop");
        // Only a showing dialog is dismissed, and the reference is cleared so a repeated stop
        // skips it.
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
            popupMenu = null;
        }
        super.stop();
    }
}
