/*
 * Callbacks for the in-app browser's navigation bar: back, forward, finish, and the bar being
 * hidden or shown.
 */
package cn.com.qualezo.sdk.show.listener;

/**
 * 内置浏览器导航栏事件的回调
 */
public interface BrowserListener {
    void onBack();

    void onForward();

    void onFinish();

    void onNavBarHidden();

    void onNavBarShown();
}
