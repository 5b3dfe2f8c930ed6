/*
 * Handler that dispatches on message codes: 0 from postResume calls bindWebView and 1 from
 * postPause calls loadSdkInfo on the dialog's current web view. Other codes, and a web view
 * already cleared by dismiss, are ignored.
 */
package cn.com.qualezo.sdk.show.views;

import android.os.Handler;
import android.os.Message;

/**
 * Forwards resume and pause messages to the dialog's web view.
 */
class ExpandHandler extends Handler {
    final ExpandDialog2 dialog;

    ExpandHandler(ExpandDialog2 dialog) {
        // With no looper argument, it binds to the looper of the thread that constructs the
        // dialog.
        super();
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            if (dialog.webView != null) {
                dialog.webView.bindWebView();
            }
        } else if (msg.what == 1) {
            if (dialog.webView != null) {
                dialog.webView.loadSdkInfo();
            }
        }
        super.handleMessage(msg);
    }
}
