/*
 * Runnable that ExpandUrlDownloader posts to the ad view's handler once the expand page HTML is
 * built. It creates a new web view as the controller's pendingWebView and copies the downloader's
 * width, height and useCustomClose into it as ad params. It also matches the ad view's
 * transparency, loads the HTML and registers ExpandShowListener, which shows the expand dialog
 * after loading. Any exception is logged and reported through mraidInterface as an error event for
 * "expand".
 */
package cn.com.qualezo.sdk.show.views;

import android.graphics.Color;
import android.os.Build;
import android.view.View;

import cn.com.qualezo.sdk.util.MLogUtil;

class ExpandContentLoader implements Runnable {
    final ExpandUrlDownloader downloader;
    final String html;

    ExpandContentLoader(ExpandUrlDownloader downloader, final String html) {
        this.downloader = downloader;
        this.html = html;
    }

    @Override
    public void run() {
        try {
            downloader.controller.pendingWebView = new MplusWebView(downloader.controller.context);
            downloader.controller.pendingWebView.setJsEnabled(true);

            // The wide viewport is turned off below API 19 and on from 19. Overview mode is
            // enabled in both cases.
            if (Build.VERSION.SDK_INT < 19) {
                downloader.controller.pendingWebView.getSettings().setUseWideViewPort(false);
            } else {
                downloader.controller.pendingWebView.getSettings().setUseWideViewPort(true);
            }
            downloader.controller.pendingWebView.getSettings().setLoadWithOverviewMode(true);
            downloader.controller.pendingWebView.setAdParams(downloader.width.toString(),
                    downloader.height.toString(), downloader.useCustomClose.toString());
            downloader.controller.pendingWebView.setVisibility(View.VISIBLE);
            if (downloader.controller.adView.isTransparent()) {
                downloader.controller.pendingWebView.setBackgroundColor(Color.TRANSPARENT);
            }

            downloader.controller.pendingWebView.loadDataWithBaseURL(null, html,
                    "text/html", "UTF-8", null);
            downloader.controller.pendingWebView.setLoadedCallback(new ExpandShowListener(this));
        } catch (Exception e) {
            MLogUtil.addErrorLog("expandTwoCreative " + e.getMessage());
            downloader.controller.mraidInterface.fireErrorEvent(e.getMessage(), "expand");
        }
    }
}
