/*
 * Handler that passes each microphone blow message on to the web view as an event.
 */
package cn.com.qualezo.sdk.show.util;

import android.os.Handler;
import android.os.Message;

import cn.com.qualezo.sdk.show.views.MplusWebView;

/**
 * Forwards microphone blow messages to the web view.
 */
final class WebViewHandler extends Handler {
    final MplusWebView webView;

    WebViewHandler(MplusWebView webView) {
        super();
        this.webView = webView;
    }

    /**
     * The message's what code is passed as text, so 3 becomes "3"; nothing is sent when webView is
     * null.
     */
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (webView != null) {
            webView.fireBlowEvent(String.valueOf(msg.what));
        }
    }
}
