/*
 * Runnable that dismisses the given ExpandDialog2. parseExpandProperties installs it as the
 * pending close task for non-MRAID material.
 */
package cn.com.qualezo.sdk.show.views;

class DismissTask implements Runnable {
    final ExpandDialog2 dialog;

    DismissTask(ExpandDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
