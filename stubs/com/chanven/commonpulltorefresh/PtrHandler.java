// Stand-in for the chanven CommonPullToRefresh library (com.chanven.commonpulltorefresh), which no public
// registry serves: the pull-to-refresh callback of PtrFrameLayout.
package com.chanven.commonpulltorefresh;

import android.view.View;

public interface PtrHandler {

    /** Whether a pull may start a refresh now. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** The user released a long enough pull (or autoRefresh ran): load, then call frame.refreshComplete(). */
    void onRefreshBegin(PtrFrameLayout frame);
}
