/*
 * Handler that only delegates handleMessage; the annotation silences lint's handler leak warning.
 */
package io.cynoto.widget.base;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
public class BaseHandler extends Handler{
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
