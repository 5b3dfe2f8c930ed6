/*
 * Handler whose constructor ignores its arguments and whose handleMessage discards every message.
 */
package io.cynoto.ui.activity.netconnector;

import android.os.Handler;
import android.os.Message;

import io.cynoto.ui.activity.HomeActivity;

class UserInfoHandler extends Handler{

	UserInfoHandler(HomeActivity activity,
			WlanLayout view) {
	}

	@Override
    public void handleMessage(Message msg) {
	}
}
