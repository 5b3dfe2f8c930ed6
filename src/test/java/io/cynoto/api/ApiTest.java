/*
 * Exercises the API client through executeApiForUI, the way screens call it, against the app
 * server that the test application starts and resets. The call helper posts a request and advances
 * the main looper until the UI callback delivers its CallResult. The tests then check the payload
 * and the error fields, the error for an unreachable host, and the expired-session flow. They also
 * check the query keys every request carries and the MD5 sign. The session id is a static global,
 * so it is cleared before and after each test to keep one test's session out of another's
 * requests.
 */
package io.cynoto.api;

import io.cynoto.TestCynoToApp;
import io.cynoto.bean.HomeAd;
import io.cynoto.bean.UserProfile;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.utils.DeviceUtils;
import io.cynoto.utils.MD5Util;
import io.cynoto.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The API client's rules: how CallResult is filled, the 401 replay, the query keys and the sign. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * The same server object serves every test. Each new test application resets it in onCreate.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestCynoToApp.appServer;
        // A session id left over would add a seid key to requests and break the checks that expect
        // none.
        Global.setSessionId(null);
    }

    @After
    public void tearDown() {
        Global.setSessionId(null);
    }

    @Test
    public void aSuccessCarriesThePayloadUnderTheKeyAndAServerErrorItsMessage() throws Exception {
        AppServer.Account account = server.addAccount("13800000001", "secret1", "Ann");
        server.homeAds.add(new JSONObject().put("source", 1).put("module", 2).put("url", "http://a.example/1"));
        // Two ads go in so the test can check that the list keeps its order and that the second
        // entry's url and module are parsed.
        server.homeAds.add(new JSONObject().put("source", 3).put("module", 4).put("url", "http://a.example/2"));

        CallResult<String> login = call(ApiType.TYPE_GET_LOGIN, login("13800000001", "secret1"));
        assertTrue(login.isSuccess());
        // A successful login's payload is the account's session id as a plain string.
        assertEquals(account.sessionId, login.getObj());

        CallResult<HomeAd> ads = call(ApiType.TYPE_GET_HOME_AD, null);
        assertTrue(ads.isSuccess());
        assertEquals(2, ads.getObjList().size());
        assertEquals("http://a.example/2", ads.getObjList().get(1).getUrl());
        assertEquals(4, ads.getObjList().get(1).getModule());

        CallResult<String> wrong = call(ApiType.TYPE_GET_LOGIN, login("13800000001", "nope"));
        assertFalse(wrong.isSuccess());
        // A rejected login gives the server's own message as errorMsg with SERVER_ERROR, and no
        // payload.
        assertEquals("用户名或密码错误", wrong.getErrorMsg());
        assertEquals(ErrorCode.SERVER_ERROR, wrong.getErrorCode());
        assertNull(wrong.getObj());
    }

    @Test
    public void anUnreachableServerGivesAConnectionError() throws Exception {
        // The on/off switch's host is written into the code and is not served here.
        CallResult<JSONObject> result = call(ApiType.TYPE_GET_APPONOFF, null);
        assertFalse(result.isSuccess());
        assertEquals(ErrorCode.CONNECTION_ERROR, result.getErrorCode());
        assertEquals("连接服务器失败", result.getErrorMsg());
    }

    @Test
    public void anExpiredSessionLogsInAgainAndReplaysTheRequest() throws Exception {
        AppServer.Account account = server.addAccount("13800000002", "secret2", "Bob");
        // The saved login lets the client sign in again by itself. The session id "expired" is
        // unknown to the server, so the first profile request is refused.
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.IS_LOGIN.getValue(), true);
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PHONE.getValue(), "13800000002");
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PWD.getValue(), "secret2");
        Global.setSessionId("expired");

        CallResult<UserProfile> result = call(ApiType.TYPE_GET_USER_PROFILE, null);
        assertTrue(result.getErrorMsg(), result.isSuccess());
        assertEquals("Bob", result.getObj().getNickname());
        assertEquals(account.sessionId, Global.getSessionId());
        // The last three requests prove the order: the profile request with the old seid, a login,
        // then the same profile request again with the new seid. All of this happens inside the
        // single call above, which delivers only the replayed result.
        int n = server.requests.size();
        assertEquals("/user/profile", server.requests.get(n - 3).path);
        assertEquals("expired", server.requests.get(n - 3).query.get("seid"));
        assertEquals("/user/login", server.requests.get(n - 2).path);
        assertEquals("/user/profile", server.requests.get(n - 1).path);
        assertEquals(account.sessionId, server.requests.get(n - 1).query.get("seid"));
    }

    @Test
    public void everyRequestCarriesImeiAndMacAndTheSessionOnceLoggedIn() throws Exception {
        // No session is set yet, so this request must carry imei and mac but no seid key.
        call(ApiType.TYPE_GET_APP_VERSION, null);
        AppServer.Request anonymous = last();
        assertEquals(DeviceUtils.getImei(), anonymous.query.get("imei"));
        assertEquals(DeviceUtils.getMac(), anonymous.query.get("mac"));
        assertFalse(anonymous.query.containsKey("seid"));

        Global.setSessionId("s123");
        Map<String, Object> ids = new HashMap<String, Object>();
        // The caller's id_list parameter has to reach the server under the query key "ids".
        ids.put("id_list", "1,2");
        call(ApiType.TYPE_GET_TASK_LIST, ids);
        AppServer.Request get = last();
        assertEquals("1,2", get.query.get("ids"));
        assertEquals("s123", get.query.get("seid"));
        assertEquals(DeviceUtils.getImei(), get.query.get("imei"));

        Map<String, Object> form = new HashMap<String, Object>();
        form.put("imei", DeviceUtils.getImei());
        // The POST must still carry seid and mac in its query string, not only in the form body.
        call(ApiType.TYPE_POST_ACTIVE, form);
        AppServer.Request post = last();
        assertEquals("POST", post.method);
        assertEquals("s123", post.query.get("seid"));
        assertEquals(DeviceUtils.getMac(), post.query.get("mac"));
    }

    @Test
    public void theSignIsTheMd5OfTheSortedPairsAndTheAppKeyWithoutNullsOrSign() throws Exception {
        // The TreeMap holds the keys sorted. The LinkedHashMap holds them in reverse order, with a
        // null gw_id and a stale sign added. Equal signs prove that the sign sorts the keys and
        // skips both null values and the sign key.
        Map<String, Object> sorted = new TreeMap<String, Object>();
        sorted.put("app_id", "android");
        sorted.put("timestamp", 1500000000L);
        sorted.put("phone", "13800000001");
        Map<String, Object> reversed = new LinkedHashMap<String, Object>();
        reversed.put("timestamp", 1500000000L);
        reversed.put("phone", "13800000001");
        reversed.put("app_id", "android");
        reversed.put("gw_id", null);
        reversed.put("sign", "old");

        String sign = MD5Util.getMd5ByMap(sorted);
        assertEquals(sign, MD5Util.getMd5ByMap(reversed));
        // Keys and values are joined with no separator, so the string begins "app_idandroidphone"
        // and ends with the app key.
        String plain = "app_idandroidphone13800000001timestamp1500000000" + Global.APP_KEY;
        // %032x left-pads with zeros, so a digest whose first bytes are zero still gives all 32
        // hex digits, matching a full MD5 hex string.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"))));
        assertEquals(md5, sign);
        sorted.put("phone", "13800000009");
        // Changing one value must change the sign.
        assertFalse(sign.equals(MD5Util.getMd5ByMap(sorted)));
    }

    private static Map<String, Object> login(String phone, String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uname", phone);
        params.put("pwd", password);
        return params;
    }

    private AppServer.Request last() {
        return server.requests.get(server.requests.size() - 1);
    }

    /** Runs the call as the screens do and waits for its UI callback on the main looper. */
    @SuppressWarnings("unchecked")
    private static <T> CallResult<T> call(ApiType type, Map<String, Object> params) throws Exception {
        // A one-element array lets the anonymous callback hand its result back to this method.
        final CallResult<?>[] got = new CallResult<?>[1];
        ApiGlobal.executeApiForUI(type, params, new UICallback<Object>() {
            @Override
            public void call(CallResult<Object> result) {
                got[0] = result;
            }
        });
        // Up to 1000 steps of 20 ms allow 20 s of looper time, with 10 ms of real sleep per step
        // so the server thread can answer.
        for (int i = 0; i < 1000 && got[0] == null; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertNotNull("no callback for " + type, got[0]);
        // The cast is unchecked; each caller picks T to match the payload type of its ApiType.
        return (CallResult<T>) got[0];
    }
}
