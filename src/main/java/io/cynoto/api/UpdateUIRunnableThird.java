/*
 * Works like UpdateUIRunnable but for an ApiWorkItemThird, and even uses the same log tag, so
 * their log lines look identical.
 */
package io.cynoto.api;

import android.util.Log;

class UpdateUIRunnableThird<T> implements Runnable {
    private static String TAG = "UpdateUIRunnable";
    private ApiWorkItemThird mCurrentApiWorkItemBestTV;

    public UpdateUIRunnableThird(ApiWorkItemThird<T> apiWorkItemBestTV) {
    	mCurrentApiWorkItemBestTV = apiWorkItemBestTV;
    }

    @Override
    public void run() {
        Log.e(TAG, "UpdateUIRunnable.run called");
        mCurrentApiWorkItemBestTV.doUICallback();
    }
}
