// Stand-in for the chanven CommonPullToRefresh library (com.chanven.commonpulltorefresh), which no public
// registry serves: the PtrFrameLayout with the library's classic text header.
package com.chanven.commonpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
