package cn.com.qualezo.sdk.show.views;

import android.content.DialogInterface;

/**
 * Notifies the ad view once the dialog is dismissed.
 */
class ControllerDismissListener implements DialogInterface.OnDismissListener {
    final MraidCommandHandler controller;

    ControllerDismissListener(MraidCommandHandler controller) {
        this.controller = controller;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Tells the ad view to recompute its banner size once the dialog is gone.
        controller.adView.notifyBannerResize();
    }
}
