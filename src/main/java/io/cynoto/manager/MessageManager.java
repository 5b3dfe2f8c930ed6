package io.cynoto.manager;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.Message;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.global.Global;
import io.cynoto.persistence.dao.DaoLocator;
import io.cynoto.persistence.dao.MessageDAO;
import io.cynoto.ui.activity.base.BaseActivity;

import java.util.List;

/**
 * The timer-driven refresh of the messages (HomeActivity every 30 minutes and on resume): the
 * messages the server holds (/message/get) that the message table lacks are stored there, where
 * MessageDetailActivity lists them. The unread count is kept by MsgManager; the server's count,
 * zero included, is stored there and the current screen is told to redraw its badges (message 107).
 */
public enum MessageManager {
	instance;

	public void refresh() {
		ApiGlobal.executeSilentApi(ApiType.TYPE_GET_RECEIVE_MESSAGE, null, new SilentCallback<Message>() {
			@Override
			public void call(CallResult<Message> result) {
				MessageDAO dao = DaoLocator.getmMessageDAO();
				List<Message> msgs = result == null || !result.isSuccess() ? null : result.getObjList();
				if (msgs != null && dao != null) {
					for (Message msg : msgs) {
						if (msg.getId() != null && dao.findById(msg.getId()) == null) {
							dao.save(msg);
						}
					}
				}
			}
		});
		MsgManager.getNewMessageCount(new RefreshCallback<Integer>() {
			@Override
			public void call(Integer obj) {
				if (obj != null) {
					MsgManager.setmNewCount(obj);
					if (Global.getBaseActivity() != null) {
						Global.getBaseActivity().sendMsg(BaseActivity.MSG_NEW_MESSAGE);
					}
				}
			}

			@Override
			public void onError() {
			}
		});
	}
}
