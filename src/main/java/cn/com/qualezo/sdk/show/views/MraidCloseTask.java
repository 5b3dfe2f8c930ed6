/*
 * Runnable that closes the dialog's creative through its web view's MRAID interface. It is
 * installed as the pending close task for MRAID material.
 */
package cn.com.qualezo.sdk.show.views;

class MraidCloseTask implements Runnable {
    final ExpandDialog2 dialog;

    MraidCloseTask(ExpandDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.webView.getMraidInterface().close();
    }
}
