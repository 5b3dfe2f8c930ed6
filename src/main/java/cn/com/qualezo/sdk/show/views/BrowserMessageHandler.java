/*
 * Runs browser-view work on the handler's thread, chosen by message code: 0 builds the navigation
 * bar, 1 binds the web view and 2 loads SDK info.
 */
package cn.com.qualezo.sdk.show.views;

import android.os.Handler;
import android.os.Message;

/**
 * 消息Handler
 */
class BrowserMessageHandler extends Handler {
    final MplusBrowserView browserView;

    BrowserMessageHandler(MplusBrowserView browserView) {
        this.browserView = browserView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            // Code 0 is sent by ImageLoadThread once the bar images are loaded.
            browserView.createNavBar();
        }
        else if (msg.what == 1) {
            // Codes 1 and 2 are skipped silently while the web view is null, and any other code is
            // ignored.
            if (browserView.webView != null) {
                browserView.webView.bindWebView();
            }

        }
        else if (msg.what == 2) {
            if (browserView.webView != null) {
                browserView.webView.loadSdkInfo();
            }

        }
    }
}
