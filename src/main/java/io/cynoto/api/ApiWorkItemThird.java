/*
 * Follows the same flow as ApiWorkItem, but the call goes through constructMethodAndCallThird and
 * the UI result travels through UpdateUIRunnableThird. The params, the callback and the result
 * belong to each item; only the Api instance is shared with other items.
 */
package io.cynoto.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

/**
 * 用于ApiThreadPool包装Api调用和回调处理, 以保证在单独的线程中执行
 */
class ApiWorkItemThird<T> implements Runnable {
    private static String TAG = "ApiWorkItemBestTV";
    /**
     * Created once for the class on the main looper, so the posted UpdateUIRunnableThird runs on
     * the main thread.
     */
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Api<T> mApiInstance;
    private Map<String, Object> mParams;
    UICallback<T> mUICallback;
    SilentCallback mSilentCallback;
    private CallResult<T> mCallResult;

    public ApiWorkItemThird(Api<T> apiInstance, Map<String, Object> params,
                            UICallback<T> uiCallback) {
        this.mApiInstance = apiInstance;
        this.mParams = params;
        this.mUICallback = uiCallback;
    }
    public ApiWorkItemThird(Api<T> apiInstance, Map<String, Object> params,
                            SilentCallback<T> silentCallback) {
        this.mApiInstance = apiInstance;
        this.mParams = params;
        this.mSilentCallback = silentCallback;
    }

    private void doApiWork() {
        Log.e(TAG,"ApiWorkItem doApiWork called");
        // Both kinds of work item lock the same Api object, so a Third call and a plain call on
        // one instance also wait for each other.
        synchronized (this.mApiInstance) {
            this.mCallResult = this.mApiInstance.constructMethodAndCallThird(mParams);
        }
    }
    private void doSilentCallback() {
        Log.e(TAG,"ApiWorkItem doSilentCallback called");
        this.mSilentCallback.call(this.mCallResult);
    }

    /**
     * 执行UI回调操作, 由UpdateUIRunnableThird在主线程中调用
     */
    public void doUICallback() {
        Log.e(TAG, "ApiWorkItem doUICallback called");
        this.mUICallback.call(this.mCallResult);
    }
    @Override
    public void run() {
        this.doApiWork();
        // Only one callback can be set per item; when both are null the result is kept only in
        // mCallResult after the call.
        if (this.mUICallback != null) {
            mMainHandler.post(new UpdateUIRunnableThird<T>(this));

        } else if (this.mSilentCallback != null) {
            this.doSilentCallback();
        }
    }
}
