/*
 * Holds the callback interface through which a download-center list row reports a download click
 * with its holder, item and position.
 */
package io.cynoto.download;

import io.cynoto.bean.Down;
import io.cynoto.ui.activity.down.DownCenterAdapter;

public class IListener {
    public interface OnListItemManageClickListener {

        void onDownloadClick(DownCenterAdapter.ListViewHolder holder, Down down, int position);

        /**
         * 刷新Tab 下的正在下载数字
         */
        void notifyTabCountChanged();
    }
}
