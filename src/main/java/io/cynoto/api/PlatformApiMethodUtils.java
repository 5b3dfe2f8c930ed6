/*
 * Builds signed parameter maps for the account, SMS-verification, profile and third-party OAuth2
 * endpoints, then hands each map with its ApiType and callback to ApiGlobal. Every request method
 * follows the same sequence: getMap seeds a TreeMap with app_id, sign_method and a timestamp; the
 * method adds its own fields, leaving out optional ones that are null or empty;
 * MD5Util.getMd5ByMap hashes the map; and the hash is stored under "sign" before dispatch. The
 * class keeps no mutable state of its own and reads device, version, gateway and stored values
 * from DeviceUtils, BaseActivity, Global and SharedPreferencesUtils at call time.
 */
package io.cynoto.api;

import android.text.TextUtils;
import android.util.Log;

import io.cynoto.bean.AutoAuth;
import io.cynoto.bean.thirdparty.access.ThirdPartyAutoRequestAccessTokenResult;
import io.cynoto.bean.thirdparty.access.ThirdPartyQueryScopeResult;
import io.cynoto.bean.thirdparty.access.ThirdPartyRequestAccessTokenResult1;
import io.cynoto.bean.thirdparty.access.ThirdPartyRequestAccessTokenResult2;
import io.cynoto.bean.thirdparty.access.ThirdPartyRequestAuthCodeResult;
import io.cynoto.bean.thirdparty.access.ThirdPartyVerifyAccessTokenResult;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.utils.DeviceUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.MD5Util;
import io.cynoto.utils.SharedPreferencesUtils;

import java.util.Map;
import java.util.TreeMap;

public class PlatformApiMethodUtils {
    private static final String TAG = "PlatformApiMethodUtils";

    /**
     * Private so the only instance is the one created in the static field below; request methods
     * are reached through getInstance, while getMap is static and needs no instance.
     */
    private PlatformApiMethodUtils() {

    }
    /**
     * Created eagerly during class initialization, so getInstance needs no locking and always
     * returns this same object.
     */
    private static final PlatformApiMethodUtils platformApiMethodUtils=new PlatformApiMethodUtils();

    public static PlatformApiMethodUtils getInstance() {
        return platformApiMethodUtils;
    }



    /**
     * Returns a fresh TreeMap on each call, so requests never share parameters. TreeMap keeps keys
     * in ascending natural order, for example "app_id", "phone", "sign_method", "timestamp", which
     * gives a fixed iteration order to anything that walks the map. It accepts null values but
     * throws NullPointerException on a null key.
     */
    public static Map<String, Object> getMap() {
        Map<String, Object> map = new TreeMap<>();
        map.put("app_id", "android");
        map.put("sign_method", "md5");
        // Seconds, not milliseconds: integer division drops the remainder, so 12345678 ms becomes
        // 12345, stored as a boxed Long.
        map.put("timestamp", System.currentTimeMillis() / 1000);
        return map;
    }

    /**
     * 使用新平台，获取登录Token.
     *
     * @param sid session_id
     */
    public void getSidToToken(String sid, SilentCallback<AutoAuth> callback) {
        Map<String, Object> map = getMap();

        // Only sid is added to the three base fields, so the signed map here has exactly four
        // entries.
        map.put("sid", sid);

        // The hash is taken before "sign" is inserted, so it covers every other parameter but not
        // itself; any field put after this point would be sent without being covered by the hash.
        // The same order is kept in every method below.
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        // Goes through executeSilentApi with a SilentCallback, unlike validatePass, resetPass and
        // the profile methods, which use executeApiForUI with a UICallback.
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_PLATFORM_SID_TO_TOKEN, map, callback);
    }

    /**
     * 发送注册验证码 向用户手机号发送短信验证码
     *
     * @param phone             手机号
     * @param passwd            用户登录密码
     * @param client_soft_gcm_id 用户设备标识码
     */
    public void getRegisterSms(final String phone, String passwd, final String client_soft_gcm_id, final SilentCallback<AutoAuth> callback) {
        Map<String, Object> map = getMap();
        map.put("phone", phone);
        // The password is optional here: a null or empty passwd leaves the key out, so it is
        // neither sent nor hashed.
        if (!TextUtils.isEmpty(passwd)) {
            map.put("passwd", passwd);
        }
        map.put("client_soft_id", client_soft_gcm_id);
        // Unlike login, the MAC value is put without an emptiness check.
        map.put("client_hard_id", DeviceUtils.getMac());

        String currentVersion = BaseActivity.getVersionName();
        if (!TextUtils.isEmpty(currentVersion)) {
            map.put("client_version", currentVersion);
        }

        // Added only when Global holds a non-empty gateway id at call time; otherwise gw_id is
        // absent from both the hash and the request.
        if (!TextUtils.isEmpty(Global.getGwId())) {
            map.put("gw_id", Global.getGwId());
        }
        String md5 = MD5Util.getMd5ByMap(map);
        map.put("sign", md5);

        // Uses executeSilentApiImmediately rather than executeSilentApi, as most of the OAuth2
        // methods below also do.
        ApiGlobal.executeSilentApiImmediately(ApiType.TYPE_GET_PLATFORM_REGISTER_SMS, map, callback);
    }

    /**
     * 提交注册验证码 检测注册验证码是否有效
     *
     * @param phoneNum  手机号
     * @param verifyNum 验证码
     */
    public void getVerifyRegisterSms(final String phoneNum, final String verifyNum, final SilentCallback<AutoAuth> callback) {
        Map<String, Object> map = getMap();
        map.put("phone", phoneNum);
        // phone and vc are put unconditionally, so even a null argument occupies its key in the
        // signed map.
        map.put("vc", verifyNum);
        if (!TextUtils.isEmpty(Global.getGwId())) {
            map.put("gw_id", Global.getGwId());
        }
        String md5 = MD5Util.getMd5ByMap(map);
        map.put("sign", md5);

        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_PLATFORM_VERIFY_REGISTER_SMS, map, callback);
    }

    /**
     * 使用新平台登录
     *
     * @param phone    用户手机号
     * @param password 用户登录密码
     */
    public void login(final String phone, final String password, String uuid, SilentCallback<AutoAuth> callback) {

        Map<String, Object> map = getMap();
        map.put("phone", phone);
        map.put("passwd", password);

        // Hardware id and soft id are each optional in login; a missing MAC or uuid drops that key
        // instead of sending an empty value.
        if (!TextUtils.isEmpty(DeviceUtils.getMac())) {
            map.put("client_hard_id", DeviceUtils.getMac());
        }

        if (!TextUtils.isEmpty(uuid)) {
            map.put("client_soft_id", uuid);
        }

        String versionName = BaseActivity.getVersionName();
        L.s("versionName = " + versionName);
        // An empty version name leaves client_version out; it is logged through L.s before this
        // check either way.
        if (!TextUtils.isEmpty(versionName)) {
            map.put("client_version", versionName);
        }

        if (!TextUtils.isEmpty(Global.getGwId())) {
            L.s("登陆设置gw_id:" + Global.getGwId());
            map.put("gw_id", Global.getGwId());
        }

        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        ApiGlobal.executeSilentApi(ApiType.TYPE_POST_PLATFORM_LOGIN, map, callback);
    }

    /**
     * 检测用户登录令牌是否有效
     *
     * @param user_id    用户Id
     * @param user_token 登录令牌Token
     */
    public void verifyUser(String user_id, String user_token, SilentCallback<AutoAuth> callback) {

        Map<String, Object> map = getMap();
        map.put("user_id", user_id);
        // Signs only the base fields plus user_id and user_token; the AutoAuth result is delivered
        // to the silent callback.
        map.put("user_token", user_token);
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_PLATFORM_VERIFY, map, callback);
    }

    /**
     * 验证用户旧密码
     *
     * @param user_id    用户Id
     * @param user_token 登录令牌Token
     * @param passwd     用户登录密码
     */
    public void validatePass(String user_id, String user_token, String passwd, UICallback<AutoAuth> callback) {

        Map<String, Object> map = getMap();
        map.put("user_id", user_id);
        map.put("user_token", user_token);
        // The old password is sent together with the login token, and the result arrives on a
        // UICallback through executeApiForUI.
        map.put("passwd", passwd);
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_PLATFORM_VALIDATE_PASS, map, callback);
    }


    /**
     * 使用新平台，更改用户登录密码
     *
     * @param user_id    用户Id
     * @param user_token 登录令牌Token
     * @param pass_token 密码Token
     * @param new_passwd 新用户登录密码
     */
    public void modifyPass(String user_id, String user_token, String pass_token, String new_passwd, SilentCallback<AutoAuth> callback) {
        Map<String, Object> map = getMap();

        map.put("user_id", user_id);
        map.put("user_token", user_token);
        map.put("pass_token", pass_token);
        // All four caller values are put unconditionally, so none of them is optional here.
        map.put("new_passwd", new_passwd);

        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_PLATFORM_MODIFY_PASS, map, callback);
    }

    /**
     * 使用新平台，发送找回密码验证码
     *
     * @param phone          用户注册手机号
     * @param clientSoftGcmId 用户设备标识码
     */
    public void resetPassSms(String phone, String clientSoftGcmId, SilentCallback<AutoAuth> callback) {
        Map<String, Object> map = getMap();

        map.put("phone", phone);
        map.put("client_soft_id", clientSoftGcmId);
        // The version comes from BaseActivity.getCurrentVersion here, while the other methods call
        // getVersionName; in both cases an empty result omits client_version.
        String versionName = BaseActivity.getCurrentVersion();
        if (!TextUtils.isEmpty(versionName)) {
            map.put("client_version", versionName);
        }
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_PLATFORM_RESET_PASS_SMS, map, callback);
    }

    /**
     * 使用新平台，提交手机找回密码验证码
     *
     * @param phoneNum  用户注册手机号
     * @param verifyNum 验证码
     */
    public void verifyResetPassSms(String phoneNum, String verifyNum, String verify_token, SilentCallback<AutoAuth> callback) {
        Map<String, Object> map = getMap();
        map.put("phone", phoneNum);
        map.put("vc", verifyNum);
        // verify_token is optional and is hashed and sent only when non-empty; phone and vc are
        // always put.
        if (!TextUtils.isEmpty(verify_token)) {
            map.put("verify_token", verify_token);
        }
        String md5 = MD5Util.getMd5ByMap(map);
        map.put("sign", md5);
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_PLATFORM_VERIFY_RESET_PASS_SMS, map, callback);
    }

    /**
     * 绑定／修改手机号 - 获取绑定短信
     *
     * @param phone      手机号
     * @param user_id    用户id
     * @param user_token 用户登录令牌Token
     * @param sms_token  更换手机短信token
     */
    public void bindSms(String phone, String user_id, String user_token, String sms_token, String clientSoftId, SilentCallback<AutoAuth> callback) {
        Map<String, Object> map = getMap();
        map.put("user_id", user_id);
        map.put("user_token", user_token);
        map.put("phone", phone);
        // sms_token is optional; when it is null or empty the key is left out of both the hash and
        // the request.
        if (!TextUtils.isEmpty(sms_token)) {
            map.put("sms_token", sms_token);
        }
        String currentVersion = BaseActivity.getVersionName();
        if (!TextUtils.isEmpty(currentVersion)) {
            map.put("client_version", currentVersion);
        }
        map.put("client_soft_id", clientSoftId);
        // client_soft_id and client_hard_id are both put without emptiness checks in this method.
        map.put("client_hard_id", DeviceUtils.getMac());
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);

        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_PLATFORM_BIND_SMS, map, callback);
    }

    /**
     *验证绑定手机号
     *
     * @param phone         手机号
     * @param user_id       用户id
     * @param user_token    用户登录令牌Token
     * @param sms_token     更换手机短信token
     * @param vc            验证码
     *
     */
    public void verifyBindSms(String phone, String user_id, String user_token, String sms_token,String vc, SilentCallback<AutoAuth> callback) {
        Map<String, Object> map = getMap();
        map.put("user_id", user_id);
        map.put("user_token", user_token);
        map.put("phone", phone);
        if (!TextUtils.isEmpty(sms_token)) {
            map.put("sms_token", sms_token);
        }
        // vc is optional here as well, unlike getVerifyRegisterSms, verifyResetPassSms and
        // verifyValidatePhoneSms, which always put it.
        if (!TextUtils.isEmpty(vc)) {
            map.put("vc", vc);
        }
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);

        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_PLATFORM_VERIFY_BIND_SMS, map, callback);
    }

    /**
     * 使用新平台，提交新密码，完成找回密码
     *
     * @param user_id    用户UID
     * @param user_token 登录令牌Token
     * @param sms_token  短信Token
     * @param new_passwd 新用户登录密码
     */
    public void resetPass(String user_id, String user_token, String sms_token, String new_passwd, UICallback<AutoAuth> callback) {
        Map<String, Object> map = getMap();

        map.put("user_id", user_id);
        map.put("user_token", user_token);
        // sms_token and new_passwd are always put; the result goes to a UICallback through
        // executeApiForUI.
        map.put("sms_token", sms_token);
        map.put("new_passwd", new_passwd);

        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_PLATFORM_RESET_PASS, map, callback);
    }

    /**
     * 验证手机发送短信
     *
     * @param user_id    用户id
     * @param user_token 用户登录令牌Token
     */
    public void validatePhoneSms(String user_id, String user_token, SilentCallback<AutoAuth> callback) {

        Map<String, Object> map = getMap();
        map.put("user_id", user_id);
        map.put("user_token", user_token);
        // The soft id is not a parameter but is read from the stored "uuid" preference, with null
        // as the default passed to the lookup.
        map.put("client_soft_id", SharedPreferencesUtils.getValue("uuid", null));
        map.put("client_hard_id", DeviceUtils.getMac());
        String currentVersion = BaseActivity.getVersionName();
        if (!TextUtils.isEmpty(currentVersion)) {
            map.put("client_version", currentVersion);
        }
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_PLATFORM_VALIDATE_PHONE_SMS, map, callback);
    }

    /**
     * 验证手机-提交手机验证码
     *
     * @param user_id    用户id
     * @param user_token 用户登录令牌Token
     * @param vc         短信验证码
     */
    public void verifyValidatePhoneSms(String user_id, String user_token, String vc, SilentCallback<AutoAuth> callback) {

        Map<String, Object> map = getMap();
        map.put("user_id", user_id);
        map.put("user_token", user_token);
        // vc is put unconditionally, alongside the user id and token.
        map.put("vc", vc);
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_PLATFORM_VERIFY_VALIDATE_PHONE_SMS, map, callback);
    }

    /**
     * 检查手机号是否已经被注册过
     *
     * @param phone          手机号
     * @param clientSoftGcmId 用户设备标识码
     */
    public void isCanRegister(String phone, String clientSoftGcmId, UICallback<AutoAuth> callback) {
        Map<String, Object> map = getMap();
        map.put("phone", phone);
        map.put("client_soft_id", clientSoftGcmId);
        // Builds the same device and version fields as getRegisterSms, minus passwd and gw_id, but
        // reports through executeApiForUI.
        map.put("client_hard_id", DeviceUtils.getMac());
        String currentVersion = BaseActivity.getVersionName();
        if (!TextUtils.isEmpty(currentVersion)) {
            map.put("client_version", currentVersion);
        }
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_PLATFORM_CAN_REGISTER, map, callback);
    }

    /**
     * 更新用户信息
     *
     * @param user_id      用户id
     * @param user_token   用户登录令牌Token
     * @param nick_name    昵称
     * @param referee      推荐人
     * @param gender       性别
     * @param birthday     生日
     * @param avatar_name  头像名称
     */
    public void updateUserInfo(String user_id, String user_token, String nick_name, String referee, String gender, String birthday, String avatar_name,
                               UICallback<AutoAuth> callback) {
        Map<String, Object> map = getMap();
        map.put("user_id", user_id);
        map.put("user_token", user_token);
        // Each profile field is added only when non-empty, so one call can carry any subset of
        // them. The avatar_name argument is sent under the key "avatar", not "avatar_name".
        if (!TextUtils.isEmpty(nick_name)) {
            map.put("nick_name", nick_name);
        }
        if (!TextUtils.isEmpty(referee)) {
            map.put("referee", referee);
        }
        if (!TextUtils.isEmpty(gender)) {
            map.put("gender", gender);
        }
        if (!TextUtils.isEmpty(birthday)) {
            map.put("birthday", birthday);
        }
        if (!TextUtils.isEmpty(avatar_name)) {
            map.put("avatar", avatar_name);
        }
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_PLATFORM_UPDATE_USER_INFO, map, callback);
    }

    /**
     * 查询用户信息
     *
     * @param user_id      用户id
     * @param user_token   用户登录令牌Token
     */
    public void queryUserInfo(String user_id, String user_token, UICallback<AutoAuth> callback) {
        Map<String, Object> map = getMap();
        map.put("user_id", user_id);
        // Only the user id and token are signed; the profile comes back as AutoAuth on the
        // UICallback.
        map.put("user_token", user_token);

        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_PLATFORM_QUERY_USER_INFO, map, callback);
    }

    /**
     * 检查用户昵称是否已经被使用
     *
     * @param nick_name      昵称
     * @param client_soft_id client_soft_id
     */
    public void checkNickName(String nick_name, String client_soft_id, UICallback<AutoAuth> callback) {
        Map<String, Object> map = getMap();
        // No user token is needed here; only the nickname, soft id and optional version are
        // signed.
        map.put("nick_name", nick_name);
        map.put("client_soft_id", client_soft_id);
        String currentVersion = BaseActivity.getVersionName();
        if (!TextUtils.isEmpty(currentVersion)) {
            map.put("client_version", currentVersion);
        }
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_PLATFORM_CHECK_NICK_NAME, map, callback);
    }

    /**
     * 第三方应用查询客户端授权所需的权限信息
     */
    public void testOpenOauth2QueryScope(String client_id, SilentCallback<ThirdPartyQueryScopeResult> callback) {
        Map<String, Object> map = getMap();

        // Only client_id is added to the base fields; the result is parsed as
        // ThirdPartyQueryScopeResult.
        map.put("client_id", client_id);
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        ApiGlobal.executeSilentApiImmediately(ApiType.TYPE_POST_THIRD_PARTY_SCOPE_AUTH, map, callback);
    }

    /**
     * 客户端请求授权码
     */
    public void testOpenOauth2AuthorizeCode(String client_id, String phone, String passwd, String scope, String state, SilentCallback<ThirdPartyRequestAuthCodeResult> callback) {
        Map<String, Object> map = getMap();

        // All five caller values, including the password, are put unconditionally and covered by
        // the hash.
        map.put("client_id", client_id);
        map.put("phone", phone);
        map.put("passwd", passwd);
        map.put("scope", scope);
        map.put("state", state);
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        ApiGlobal.executeSilentApiImmediately(ApiType.TYPE_POST_THIRD_PARTY_LOGIN_AUTH, map, callback);
    }

    /**
     * 第三方应用通过授权码获取access_token(1)
     */
    public void testOpenOauth2AuthorizeToken(String client_id, String grant_type, String code, String client_sign, SilentCallback<ThirdPartyRequestAccessTokenResult1> callback) {
        Map<String, Object> map = getMap();

        map.put("client_id", client_id);
        map.put("grant_type", grant_type);
        map.put("code", code);
        // client_sign is a separate field inside the map, so the "sign" hash computed next covers
        // it together with code and grant_type.
        map.put("client_sign", client_sign);
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        ApiGlobal.executeSilentApiImmediately(ApiType.TYPE_POST_THIRD_PARTY_REQUEST_ACCESS_TOKEN1, map, callback);
    }

    /**
     * 第三方应用通过用户认证信息获取access_token（2）
     */
    public void testOpenOauth2AuthorizeAccessToken(String client_id, String phone, String passwd, String scope, String state, SilentCallback<ThirdPartyRequestAccessTokenResult2> callback) {
        Map<String, Object> map = getMap();

        map.put("client_id", client_id);
        map.put("phone", phone);
        map.put("passwd", passwd);
        map.put("scope", scope);
        map.put("state", state);
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        // Uses executeSilentApi, not the immediate variant used by the neighbouring OAuth2
        // methods.
        ApiGlobal.executeSilentApi(ApiType.TYPE_POST_THIRD_PARTY_REQUEST_ACCESS_TOKEN2, map, callback);
    }

    /**
     * 第三方应用验证自有access_token的有效性
     */
    public void testOpenOauth2AuthorizeValidateAccessToken(String client_id, String open_id, String access_token, String scope, SilentCallback<ThirdPartyVerifyAccessTokenResult> callback) {
        Map<String, Object> map = getMap();

        map.put("client_id", client_id);
        map.put("open_id", open_id);
        map.put("access_token", access_token);
        map.put("scope", scope);
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        // Result is parsed as ThirdPartyVerifyAccessTokenResult; all four caller values are put
        // unconditionally.
        ApiGlobal.executeSilentApiImmediately(ApiType.TYPE_POST_THIRD_PARTY_VERIFY_ACCESS_TOKEN, map, callback);
    }

    /**
     * 第三方应用自动获取access_token(silent模式)
     */
    public void testOpenOauth2AutoAccessToken(String client_id, String user_id, String user_token, String scope, SilentCallback<ThirdPartyAutoRequestAccessTokenResult> callback) {
        Map<String, Object> map = getMap();

        map.put("client_id", client_id);
        // user_id and scope are optional, while user_token is always put, even when null.
        if (!TextUtils.isEmpty(user_id)) {
            map.put("user_id", user_id);
        }
        map.put("user_token", user_token);
        if (!TextUtils.isEmpty(scope)) {
            map.put("scope", scope);
        }
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        // Logs client_id and scope at error level after signing; it reads the values only and does
        // not change the map.
        Log.e(TAG, "testOpenOauth2AutoAccessToken, client_id: " + client_id + ", scope: " + scope);
        ApiGlobal.executeSilentApiImmediately(ApiType.TYPE_POST_THIRD_PARTY_AUTO_REQUEST_ACCESS_TOKEN, map, callback);
    }

    /**
     * 第三方应用自动获取access_token(ui模式)
     */
    public void testOpenOauth2AutoAccessTokenUI(String client_id, String user_id, String user_token, String scope, UICallback<ThirdPartyAutoRequestAccessTokenResult> callback) {
        Map<String, Object> map = getMap();

        map.put("client_id", client_id);
        // Builds the same map as the silent variant above with the same ApiType; only the callback
        // type and the executeApiForUI dispatch differ.
        if (!TextUtils.isEmpty(user_id)) {
            map.put("user_id", user_id);
        }
        map.put("user_token", user_token);
        if (!TextUtils.isEmpty(scope)) {
            map.put("scope", scope);
        }
        String md5 = MD5Util.getMd5ByMap(map);

        map.put("sign", md5);
        Log.e(TAG, "testOpenOauth2AutoAccessTokenUI, client_id: " + client_id + ", scope: " + scope);
        ApiGlobal.executeApiForUI(ApiType.TYPE_POST_THIRD_PARTY_AUTO_REQUEST_ACCESS_TOKEN, map, callback);
    }


}
