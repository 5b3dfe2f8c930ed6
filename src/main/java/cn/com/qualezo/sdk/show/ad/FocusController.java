/*
 * Controls focus ads, which are requested as the Video ad type. The constructor wires four
 * helpers: the refresh-timer callback, the message handler that builds a CreativeBannerView on
 * success, the track adapter and a touch listener. bindFocusView attaches these to each new view.
 * openClickUrl opens a click target either with the system viewer or in MplusBrowserView, then
 * records a click track.
 */
package cn.com.qualezo.sdk.show.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.com.qualezo.sdk.base.entity.MAdType;
import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.show.conListener.MplusFocusControllerListener;
import cn.com.qualezo.sdk.show.conListener.MplusFocusTrackListener;
import cn.com.qualezo.sdk.show.views.CreativeBannerView;
import cn.com.qualezo.sdk.show.views.MplusBrowserView;
import cn.com.qualezo.sdk.util.MLogUtil;

import java.util.List;

public class FocusController extends BaseController {
    /**
     * May be null; every callback site checks it before use.
     */
    MplusFocusControllerListener focusListener;
    /**
     * Null until the first successful load; failure callbacks pass its current value, which may be
     * null or the previous view.
     */
    CreativeBannerView focusView;
    /**
     * Applied as the label gravity of each new view, so it must be set before a load for that load
     * to use it.
     */
    int focusIndex;
    /**
     * Replaced by the handler on every success message; openClickUrl reads the first element's
     * transparency.
     */
    List materials;
    private ClickTouchListener controllerHandler;
    protected MplusFocusTrackListener trackListener;

    public FocusController(Context context, String adId) {
        super(context, adId, MAdType.Video);
        this.initListeners();
    }

    /**
     * The timer callback triggers loadAd, which posts to handler, so both are created here before
     * any start.
     */
    private void initListeners() {
        this.adListener = new FocusControllerCallback(this);
        this.refreshTimer.setListener(this.adListener);
        this.handler = new FocusMessageHandler(this);
        this.trackListener = new FocusTrackAdapter(this);
        this.controllerHandler = new ClickTouchListener(this);
    }

    void bindFocusView(CreativeBannerView view) {
        view.setFocusListener(this.trackListener);
        view.setTouchListener(this.controllerHandler);
        view.setViewStateListener(this.viewStateListener);
    }

    void openClickUrl(String url) {
        // An empty URL or a null context does nothing and records no click.
        if (url.length() > 0 && this.context != null) {
            try {
                // adEntity must be non-null here; any exception in either branch is caught and
                // logged, and no click track is sent.
                if (this.adEntity.isOpenSys()) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    this.context.startActivity(intent);
                    if (this.trackListener != null) {
                        this.trackListener.trackFocusClicked();
                    }
                } else {
                    // The parsed Uri is discarded; the call only throws early for input that
                    // Uri.parse rejects.
                    Uri.parse(url);
                    // The ad entity reaches the browser activity through this static setter, not
                    // through the intent.
                    MplusBrowserView.setAdEntity(this.adEntity);
                    Intent it = new Intent();
                    // The new-task flag lets the activity start from a context that is not an
                    // Activity.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("browserurl", url);
                    // Requires at least one material, so this path works only after a success
                    // message has filled materials.
                    bundle.putBoolean("istransparent", ((MMaterial) this.materials.get(0)).ismTransparent());
                    // Carries the download-completed track built by the last accepted ad from
                    // requestAd.
                    if (this.downloadTrack != null) {
                        bundle.putString("downloadtrack", this.downloadTrack);
                    }

                    it.putExtras(bundle);
                    it.setClass(this.context, MplusBrowserView.class);
                    this.context.startActivity(it);
                    if (this.trackListener != null) {
                        this.trackListener.trackFocusClicked();
                    }
                }
            } catch (Exception ex) {
                MLogUtil.addErrorLog("video onClick targetUrl is error  or AdBrowserView is not in AdBrowserView");
            }

        }
    }

    public void setFocusIndex(int horizontalCenter) {
        this.focusIndex = horizontalCenter;
    }

    public void setFocusListener(MplusFocusControllerListener listener) {
        this.focusListener = listener;
    }


    @Override
    public void stop() {
        MLogUtil.addLog("focus stop");
        super.stop();
    }

}
