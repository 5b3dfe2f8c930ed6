/*
 * Runnable that calls doUICallback on its stored ApiWorkItem, on whichever thread runs it.
 */
package io.cynoto.api;

import android.util.Log;

class UpdateUIRunnable<T> implements Runnable {
    private static String TAG = "UpdateUIRunnable";
    private ApiWorkItem mCurrentApiWorkItem;

    public UpdateUIRunnable(ApiWorkItem<T> apiWorkItem) {
        mCurrentApiWorkItem = apiWorkItem;
    }

    @Override
    public void run() {
        Log.e(TAG, "UpdateUIRunnable.run called");
        mCurrentApiWorkItem.doUICallback();
    }
}
