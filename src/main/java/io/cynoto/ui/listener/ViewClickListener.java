/*
 * Callback that receives a clicked view, named as a quick-menu item.
 */
package io.cynoto.ui.listener;

import android.view.View;

public interface ViewClickListener {
    public void onClick(View quickMenuItem);
}
