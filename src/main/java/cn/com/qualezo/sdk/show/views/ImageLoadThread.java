/*
 * Loads the browser's bar background and button images on a background thread, then posts message
 * 0 so the handler builds the navigation bar on its own thread.
 */
package cn.com.qualezo.sdk.show.views;

import cn.com.qualezo.sdk.show.util.ResourceImageCache;

/**
 * 图片加载线程
 */
class ImageLoadThread extends Thread {

    final MplusBrowserView browserView;

    ImageLoadThread(MplusBrowserView browserView) {
        this.browserView = browserView;
    }

    @Override
    public void run() {
        // These fields are written off the handler's thread and read after message 0 arrives, so
        // the bar is built only after all six loads have returned.
        browserView.barBackground = ResourceImageCache.getDrawable(browserView, "mplus_bg.png");
        browserView.collapseIcon = ResourceImageCache.getBitmap(browserView, "mplus_handleclose.png");
        browserView.expandIcon = ResourceImageCache.getBitmap(browserView, "mplus_handleopen.png");
        browserView.backIcon = ResourceImageCache.getBitmap(browserView, "mplus_back.png");
        browserView.refreshIcon = ResourceImageCache.getBitmap(browserView, "mplus_finish.png");
        browserView.forwardIcon = ResourceImageCache.getBitmap(browserView, "mplus_go.png");

        // With no handler, the bar is never built.
        if (browserView.handler != null) {
            browserView.handler.sendEmptyMessage(0);
        }
    }

}
