package io.cynoto.manager;

import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.global.Global;

/**
 * The timer-driven refresh of the unread-message count (HomeActivity every 30 minutes and on
 * resume). The count itself is kept by MsgManager; a positive count is stored there and the
 * current screen is told to redraw its badges (message 107), as UserCenterFragment does.
 */
public enum MessageManager {
	instance;

	public void refresh() {
		MsgManager.getNewMessageCount(new RefreshCallback<Integer>() {
			@Override
			public void call(Integer obj) {
				if (obj != null && obj > 0) {
					MsgManager.setmNewCount(obj);
					if (Global.getBaseActivity() != null) {
						Global.getBaseActivity().sendMsg(107);
					}
				}
			}

			@Override
			public void onError() {
			}
		});
	}
}
