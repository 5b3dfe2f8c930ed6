// Stand-in for the chanven CommonPullToRefresh library (com.chanven.commonpulltorefresh), which no public
// registry serves: its grid; the callers use it as a plain GridView inside a PtrFrameLayout.
package com.chanven.commonpulltorefresh.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewWithHeaderAndFooter extends GridView {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
