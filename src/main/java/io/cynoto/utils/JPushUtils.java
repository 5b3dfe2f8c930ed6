/*
 * Keeps the device's JPush registration in step with the logged-in user and gateway. setJPush runs
 * three independent steps: set the alias to the stored user ID, post the registration ID to the
 * server, and fetch a tag from the server and apply it. Each step runs only when its current value
 * differs from the one saved in SharedPreferences. That saved value is written only after success,
 * from the API callback or from mAliasCallback and mTagsCallback, so a failed step is tried again
 * on a later call. Both JPush callbacks re-issue their request after 60 seconds when they get code
 * 6002.
 */
package io.cynoto.utils;

import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushUtils {
    /**
     * Set on each setJPush call from Global.getGwId and read later by mTagsCallback, which saves
     * whatever value it holds when the callback fires as the stored tag.
     */
    public static String gwId;

    /**
     * 开启极光
     */
    public static void startJPush() {
        // Only delegates to setJPush, so it is safe to call on every start; steps whose stored
        // values already match are skipped.
        setJPush();
    }

    public static void setJPush() {
        //设置极光别名
        String userID = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_ID.getValue());
        L.s("setJPush.userID:" + userID);
        L.s("setJPush.JPUSH_ALIAS:" + SharedPreferencesUtils.getValue(SharedPreferencesKeys.JPUSH_ALIAS.getValue()));
        // The alias is set only for a non-empty user ID that differs from the stored alias.
        // JPUSH_ALIAS is updated only in mAliasCallback on code 0, so until then every call sets
        // the alias again.
        if (!TextUtils.isEmpty(userID) && !userID.equals(SharedPreferencesUtils.getValue(SharedPreferencesKeys.JPUSH_ALIAS
                        .getValue()))) {
            L.s("极光设置别名");
            JPushInterface.setAlias(Global.getContext(), userID, mAliasCallback);
        }

        final String registrationID = JPushInterface.getRegistrationID(Global.getContext());
        L.s("setJPush.registrationID:" + registrationID);

        // Combining user and registration ID means a different user on the same device, or a new
        // registration ID, no longer matches the stored value. For example "42@abc" stored versus
        // "43@abc" triggers a new post. A null userID becomes the text "null" here.
        final String hiwifIDRegistrationid = userID + "@" + registrationID;
        L.s("setJPush.hiwifIDRegistrationid:" + hiwifIDRegistrationid);
        //设置极光token
        if (!TextUtils.isEmpty(registrationID) && !TextUtils.isEmpty(hiwifIDRegistrationid)
                && !hiwifIDRegistrationid.equals(SharedPreferencesUtils.getValue(SharedPreferencesKeys.JPUSH_REGISTRATION.getValue()))) {

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("platform", 2);
            map.put("registration_id", registrationID);

            map.put("seid", Global.getSessionId());
            ApiGlobal.executeSilentApi(ApiType.TYPE_POST_JPUSH_REGISTRATION, map, new SilentCallback<String>() {
                @Override
                public void call(CallResult<String> callResult) {
                    // The combined key is saved only after a successful post, so a failed or null
                    // result leaves the old value and the post repeats next time.
                    if (callResult != null && callResult.isSuccess()) {
                        L.s("registrationID.result:" + callResult.getObj().toString());
                        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.JPUSH_REGISTRATION.getValue(),
                                hiwifIDRegistrationid);
                    }
                }
            });
        }

        gwId = Global.getGwId();
        L.s("setJPush.gwId:" + gwId);
        L.s("setJPush.JPUSH_TAG:" + SharedPreferencesUtils.getValue(SharedPreferencesKeys.JPUSH_TAG.getValue()));
        //设置标签
        if (!TextUtils.isEmpty(gwId)
                && !gwId.equals(SharedPreferencesUtils.getValue(SharedPreferencesKeys.JPUSH_TAG
                .getValue()))) {
            L.s("极光设置标签");
            ApiGlobal.executeSilentApi(ApiType.TYPE_GET_JPUSH_TAG, null,
                    new SilentCallback<JSONObject>() {

                        @Override
                        public void call(CallResult<JSONObject> callResult) {
                            if (callResult != null && null != callResult.getObj()) {
                                JSONObject json = callResult.getObj();
                                // If the response lacks "result" or no context is available,
                                // nothing is set or saved, and the request repeats on the next
                                // call.
                                if (json.has("result") && Global.getContext() != null) {
                                    try {
                                        L.s("getJPushTAG:" + callResult.getObj().toString());
                                        String tag = json.getString("result");

                                        // The set holds only the single tag string taken from the
                                        // server's "result" field.
                                        Set<String> set = new LinkedHashSet<String>();
                                        set.add(tag);
                                        JPushInterface.setTags(Global.getContext(), set, mTagsCallback);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Code 0 saves the alias that was actually applied. Code 6002 re-calls setAlias with the same
     * alias and this same callback after 60000 ms, so timeouts keep retrying in a loop. Other
     * codes are only logged. new Handler() uses the Looper of the thread that delivers the
     * callback.
     */
    private static TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:

                    logs = "Set tag and alias success";
                    L.s("TagAliasCallback.alias:" + alias);
                    SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.JPUSH_ALIAS.getValue(), alias);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    final String tmpAlias = alias;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            JPushInterface.setAlias(Global.getContext(), tmpAlias, mAliasCallback);
                        }
                    }, 60 * 1000);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    break;
            }
            L.s("JPushUtils.mAliasCallback:" + logs);
        }
    };
    /**
     * On code 0 it saves the static gwId, not the tags argument, as JPUSH_TAG. On 6002 it re-sends
     * the same tag set after 60 seconds with itself as the callback again.
     */
    private static TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:

                    logs = "Set tag and alias success";
                    SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.JPUSH_TAG.getValue(), gwId);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    final Set<String> tmpTags = tags;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            JPushInterface.setTags(Global.getContext(), tmpTags, mTagsCallback);
                        }
                    }, 60 * 1000);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    break;
            }
            L.s("JPushUtils.mTagsCallback:" + logs);
        }
    };
}
