/*
 * Runnable that makes one Api call on a pool thread and then delivers the CallResult. run calls
 * constructMethodAndCall while holding the Api instance's lock and stores the result. It then
 * posts an UpdateUIRunnable to the main looper, or it calls the silent callback on the same worker
 * thread.
 */
package io.cynoto.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

/**
 * 用于ApiThreadPool包装Api调用和回调处理, 以保证在单独的线程中执行
 */
class ApiWorkItem<T> implements Runnable {
    private static String TAG = "ApiWorkItem";
	/**
	 * Bound to the main looper when the class loads, so UI delivery runs on the main thread
	 * whichever thread created the item.
	 */
	private static final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Api<T> mApiInstance;
    private Map<String, Object> mParams;
    UICallback<T> mUICallback;
    SilentCallback mSilentCallback;
    private CallResult<T> mCallResult;

    public ApiWorkItem(Api<T> apiInstance, Map<String, Object> params,
            UICallback<T> uiCallback) {
        this.mApiInstance = apiInstance;
        this.mParams = params;
        this.mUICallback = uiCallback;
    }
    public ApiWorkItem(Api<T> apiInstance, Map<String, Object> params,
            SilentCallback<T> silentCallback) {
        this.mApiInstance = apiInstance;
        this.mParams = params;
        this.mSilentCallback = silentCallback;
    }

    private void doApiWork() {
        Log.e(TAG,"ApiWorkItem doApiWork called");
        // The Get constants are shared objects, so this lock serializes calls through one
        // endpoint: two items for the same instance never run constructMethodAndCall at once, even
        // on different pool threads.
        synchronized (this.mApiInstance) {
            this.mCallResult = this.mApiInstance.constructMethodAndCall(mParams);
        }
    }
    private void doSilentCallback() {
        Log.e(TAG,"ApiWorkItem doSilentCallback called");
        this.mSilentCallback.call(this.mCallResult);
    }
    
    /**
     * 执行UI回调操作, 由UpdateUIRunnable在主线程中调用
     */
    public void doUICallback() {
        Log.e(TAG,"ApiWorkItem doUICallback called");
        this.mUICallback.call(this.mCallResult);
    }
    @Override
    public void run() {
        this.doApiWork();
        // Each constructor sets only one callback, so at most one branch runs; with neither set,
        // the result stays unread in this item.
        if (this.mUICallback != null) {
        	mMainHandler.post(new UpdateUIRunnable<T>(this));

        } else if (this.mSilentCallback != null) {
            this.doSilentCallback();
        }
    }
}
