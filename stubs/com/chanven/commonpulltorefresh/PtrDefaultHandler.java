// Stand-in for the chanven CommonPullToRefresh library (com.chanven.commonpulltorefresh), which no public
// registry serves: a PtrHandler that allows a pull only while the content is scrolled to its top.
package com.chanven.commonpulltorefresh;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content == null || !content.canScrollVertically(-1);
    }
}
