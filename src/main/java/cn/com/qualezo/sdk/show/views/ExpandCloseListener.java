/*
 * Click listener for the dialog's close button that runs expandProperties.pendingTask. Until the
 * page has loaded and ExpandLoadedListener has stored the properties, clicks do nothing.
 */
package cn.com.qualezo.sdk.show.views;

import android.view.View;

class ExpandCloseListener implements View.OnClickListener {
    final ExpandDialog2 dialog;

    ExpandCloseListener(ExpandDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.expandProperties != null) {
            Runnable pendingTask = dialog.expandProperties.pendingTask;
            if (pendingTask != null) {
                pendingTask.run();
            }
        }
    }
}
