package io.cynoto.manager;

import android.text.TextUtils;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.Message;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.persistence.dao.DaoLocator;
import io.cynoto.persistence.dao.MessageDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the count of unread messages shown on the badges and talks to the message API
 * (/message/new_count, /message/read_confirm).
 */
public class MsgManager {

    private static int mNewCount = 0;

    public static int getmNewCount() {
        return mNewCount;
    }

    public static void setmNewCount(int newCount) {
        mNewCount = newCount;
    }

    /**
     * Asks the server for the number of new messages; the callback gets the "count" of the reply,
     * or onError when the call fails.
     */
    public static void getNewMessageCount(final RefreshCallback<Integer> callback) {
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_NEW_MESSAGE_COUNT, null, new SilentCallback<String>() {
            @Override
            public void call(CallResult<String> result) {
                if (callback == null) {
                    return;
                }
                if (result != null && result.isSuccess() && !TextUtils.isEmpty(result.getObj())) {
                    try {
                        JSONObject json = new JSONObject(result.getObj());
                        callback.call(json.optInt("count", 0));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onError();
            }
        });
    }

    /**
     * Tells the server the messages with these ids were read (ids joined with commas) and marks them
     * read ("1") in the message table. The message centre keeps the local count.
     */
    public static void uploadMessageReadConfirm(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ids", TextUtils.join(",", ids));
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_MESSAGE_READ_CONFIRM, params);
        MessageDAO dao = DaoLocator.getmMessageDAO();
        for (Integer id : ids) {
            Message msg = dao == null ? null : dao.findById(id);
            if (msg != null) {
                msg.setRead("1");
                dao.updateById(msg);
            }
        }
    }
}
