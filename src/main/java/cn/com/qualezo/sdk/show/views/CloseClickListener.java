/*
 * Close-button handler for ExpandDialog that runs the config's pending task if one is set; it does
 * not dismiss the dialog itself.
 */
package cn.com.qualezo.sdk.show.views;

import android.view.View;

class CloseClickListener implements android.view.View.OnClickListener {
    final ExpandDialog owner;


    CloseClickListener(ExpandDialog dialog) {
        owner = dialog;
    }

    public void onClick(View v) {
        if (owner.config != null && owner.config.pendingTask != null) {
            owner.config.pendingTask.run();
        }
    }

}
