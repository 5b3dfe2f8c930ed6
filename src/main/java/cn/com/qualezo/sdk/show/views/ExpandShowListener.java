/*
 * Load callback for the pending expanded web view. The controller context must be an Activity that
 * is not finishing; otherwise it throws, the catch only prints the trace, and nothing is shown. On
 * success it marks the MRAID state expanded and fires the state change. If an expand dialog is
 * already showing, that dialog only receives the new properties through setConfig. Otherwise a new
 * ExpandDialog is built around pendingWebView, configured and shown. Orientation is then updated.
 */
package cn.com.qualezo.sdk.show.views;

import cn.com.qualezo.sdk.show.util.MplusEnumUtil;
import android.app.Activity;

import cn.com.qualezo.sdk.show.conListener.MplusWebViewLoadedListener;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.STATES;
import cn.com.qualezo.sdk.util.MLogUtil;

class ExpandShowListener implements MplusWebViewLoadedListener {
    final ExpandContentLoader loader;

    ExpandShowListener(ExpandContentLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onWebViewLoaded() {
        try {
            if (!(loader.downloader.controller.context instanceof Activity)) {
                MLogUtil.addErrorLog("context must instanceof Activity");
                throw new Exception("context must instanceof Activity");
            }

            if (((Activity) loader.downloader.controller.context).isFinishing()) {
                MLogUtil.addErrorLog("mcontext instanceof Activity is finishing");
                throw new Exception("mcontext instanceof Activity is finishing");
            }

            // The expanded state is set and announced before any dialog is shown or reconfigured.
            loader.downloader.controller.pendingWebView.getMraidInterface().setState(MplusEnumUtil.STATES.expanded);
            loader.downloader.controller.pendingWebView.getMraidInterface().fireStateChangeEvent(MplusEnumUtil.STATES.expanded);
            if (loader.downloader.controller.expandDialog != null && loader.downloader.controller.expandDialog.isShowing()) {
                loader.downloader.controller.expandDialog.setConfig(loader.downloader.expandProperties);
            } else {
                loader.downloader.controller.expandDialog = new ExpandDialog(loader.downloader.controller.context, loader.downloader.controller.pendingWebView, loader.downloader.expandProperties);
                loader.downloader.controller.expandDialog.setConfig(loader.downloader.expandProperties);
                loader.downloader.controller.expandDialog.show();
            }

            loader.downloader.controller.updateOrientation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
