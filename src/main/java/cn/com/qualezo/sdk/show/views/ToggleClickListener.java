/*
 * Toggles the browser's navigation bar. Each click removes navBar from bottomBar or adds it back,
 * swaps the toggle icon and moves the bar background between toggleBar and bottomBar. It then
 * tells the shared listener the bar was hidden or shown.
 */
package cn.com.qualezo.sdk.show.views;

import android.graphics.Color;
import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final MplusBrowserView browserView;

    ToggleClickListener(MplusBrowserView browserView) {
        this.browserView = browserView;
    }

    @Override
    public void onClick(View v) {
        // Whether navBar has a parent is the only record of the current state, so adding or
        // removing it elsewhere changes what the next click does.
        if (browserView.navBar.getParent() != null) {
            // The icon shows the action of the next click: expand while the bar is hidden,
            // collapse while it is shown.
            browserView.toggleButton.setImageBitmap(browserView.expandIcon);
            //隐藏
            browserView.bottomBar.removeView(browserView.navBar);
            //移除背景色
            browserView.bottomBar.setBackgroundColor(Color.TRANSPARENT);
            //toggleBar设置背景色
            if (browserView.barBackground != null) {
                // The drawable is applied only when ImageLoadThread managed to load one.
                browserView.toggleBar.setBackgroundDrawable(browserView.barBackground);
            }
            if (MplusBrowserView.listener != null) {
                MplusBrowserView.listener.onNavBarHidden();
            }
        } else {
            browserView.toggleButton.setImageBitmap(browserView.collapseIcon);
            // navBar is appended again as the last child of bottomBar.
            browserView.bottomBar.addView(browserView.navBar);
            //移除背景色
            browserView.toggleBar.setBackgroundColor(Color.TRANSPARENT);
            //bottomBar设置背景色
            if (browserView.barBackground != null) {
                browserView.bottomBar.setBackgroundDrawable(browserView.barBackground);
            }
            if (MplusBrowserView.listener != null) {
                MplusBrowserView.listener.onNavBarShown();
            }
        }
    }
}
