/*
 * One callback that RefreshTimer runs on its timer thread each time a scheduled refresh fires.
 */
package cn.com.qualezo.sdk.show.base;

/**
 * 刷新计时器到点时的回调, 在后台线程执行
 */
public interface AdLifecycleListener {
    void onResume();
}
