/*
 * Holds process-wide app state in static fields: the signed-in user, session id, gateway and MAC
 * identifiers, app configuration, screen size, network info and a connection to the background
 * service. Some values live only in memory. Others (session id, gateway id, free-net, first-in,
 * login flag) are written to SharedPreferences and read back from there when the in-memory copy is
 * empty. initEnv prepares SharedPreferencesUtils and DeviceUtils, runs first-launch setup and
 * loads the config; initApp then does one-time setup guarded by the inited flag, which clearInited
 * resets. Every call into the background service goes through the single CynotoServiceConnection
 * created when the class loads.
 */
package io.cynoto.global;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import io.cynoto.CynoToApp;
import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.AppConfig;
import io.cynoto.bean.AppVersion;
import io.cynoto.bean.AutoAuth;
import io.cynoto.bean.NetInfo;
import io.cynoto.bean.NetWorkPrevilege;
import io.cynoto.bean.UserMonitor;
import io.cynoto.bean.UserProfile;
import io.cynoto.bean.WxUser;
import io.cynoto.bean.statistical.ImageShowStatis;
import io.cynoto.constants.InitilizeType;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.constants.aidl.ServiceEventType;
import io.cynoto.data.provider.UserProvider;
import io.cynoto.download.DownloadManager;
import io.cynoto.initial.InitializerFactory;
import io.cynoto.initial.app.open.AppConfigInitialize;
import io.cynoto.manager.ClientStatisticalManager;
import io.cynoto.persistence.dao.DaoLocator;
import io.cynoto.service.CynoToService;
import io.cynoto.service.connection.CynotoServiceConnection;
import io.cynoto.third.viewbuilder.click.ItemClickMonitorImpl;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.view.ItemClickMonitor;
import io.cynoto.ui.view.ViewBuilderConfig;
import io.cynoto.utils.DeviceUtils;
import io.cynoto.utils.ErrorUtils;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.net.NetCheck;
import io.cynoto.utils.net.WifiControler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Global variable utils
 */
public class Global {
    
    /**
     * Compared with AppConfig.getApiType() in isApiNormal. Only API_TYPE_NORMAL is tested anywhere
     * in this class.
     */
    public static final int API_TYPE_NORMAL = 0; //正常环境
    public static final int API_TYPE_PLATFORM = 1; // 合作方环境
    public static final int API_TYPE_MIX = 2; // 混合环境

    /**
     * Distinct WiFi state codes from 0 to 7. Nothing in this class assigns or compares them, so
     * their use is decided by callers.
     */
    public static final int WIFI_CLOSED = 0; // WIFI未打开
    public static final int WIFI_OPENED_CONNECTED = 1; // WIFI已打开已互联网
    public static final int WIFI_DEVICE_ERROR = 2; // 数字营销设备错误
    public static final int WIFI_NO_CYNOTO = 3; // 当前连接的WIFI不是100hiwifi开头
    public static final int WIFI_CYNOTO_BUSY = 4; // 100hiwifi开头的当前连接的WIFI流量耗尽
    public static final int WIFI_LACK_HI = 5; // 市面上的WIFI的网络质量比较差
    public static final int WIFI_HI2TIME = 6; // 市面上的WIFI的流量已耗尽两次
    public static final int WIFI_OPENED_FREE_WIFI = 7; // 蹭WIFI阶段
    //apk的源头id
    private static List<Integer> likeApkList = new ArrayList<Integer>();
    
    /**
     * A static reference, so any Activity added here stays reachable until a caller removes it.
     */
    public static List<Activity> registerList = new ArrayList<Activity>();
    
    public static final String APP_ID = "android";

    // 密码最小长度
    public static final int PASSWD_MIN = 6;
    // 密码最大长度
    public static final int PASSWD_MAX = 20;
    // 认证码最小长度
    public static final int CERTIFY_MIN = 5;
    // 认证码最大长度
    public static final int CERTIFY_MAX = 6;

    // 当前网络状态
    public static final String LINK = "https://wlan.ct10000.com/health.jsp";

    /**
     * Both dimensions stay 0 until setScreenWidth or setScreenHeight runs, so readers should treat
     * 0 as not yet measured.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    /**
     * Volatile so a user set on one thread is seen by others. getUser replaces null with an empty
     * UserProfile.
     */
    private static volatile UserProfile user;

    private static volatile AutoAuth.AutoAuthData platformUser;

    /**
     * Guards the body of initApp so it runs once per process, until clearInited sets this back to
     * false.
     */
    private static volatile boolean inited = false;

    private static AppVersion appVersion;

    private static NetWorkPrevilege networkPrivilege;

    // 是否为新人
    private static boolean isNewBie = false;

    private static String appId;

    // 是否来自其他应用
    private static boolean isFromOtherApp = false;

    public static String APP_KEY = "YOUR_APP_KEY";

    public static String APP_SECRET = "YOUR_APP_SECRET";

    public static final String SIGN_METHOD = "md5";

    private static volatile AppConfig appConfig;

    private static NetInfo netInfo;

    /**
     * A plain counter; this class only reads and writes it, and callers decide when it changes.
     */
    private static int connectErrorTime = 0;

    private static boolean isWxLogin = false;

    private static WxUser sWxUser;

    public static String weChatAPPID = "";

    private static String mAdUri;

    /**
     * Filled lazily by getMacId from DeviceUtils when null. setMacId(null) makes the next read
     * query the device again.
     */
    private static volatile String mMAC_ID;

    /**
     * In-memory copy of the gateway id. setGwId updates this and the preference together.
     */
    private static volatile String mGW_ID;
    
    /**
     * Kept only in SharedPreferences, with no in-memory cache, so every call reads preferences.
     * That needs SharedPreferencesUtils.init to have run, which initEnv and isLogin both do.
     */
    public static boolean getFreeNet(){
        return SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.FREE_NET.getValue());
    }
    
    public static void setFreeNet(boolean freeNet){
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.FREE_NET.getValue(), freeNet);
    }

    public static boolean isWxLogin() {
        return isWxLogin;
    }

    public static void setWxLogin(boolean wxLogin) {
        isWxLogin = wxLogin;
    }

    public static int getConnectErrorTime() {
        return connectErrorTime;
    }

    public static void setConnectErrorTime(int connectErrorTime) {
        Global.connectErrorTime = connectErrorTime;
    }

    public static boolean isNewBie() {
        return isNewBie;
    }

    public static void setNewBie(boolean isNewBie) {
        Global.isNewBie = isNewBie;
    }

    public static void setMacId(String mac) {
        mMAC_ID = mac;
    }

    public static String getMacId() {
        // Only a null cache triggers the device lookup. An empty string from DeviceUtils is cached
        // and returned as is.
        if (null == mMAC_ID) {
            mMAC_ID = DeviceUtils.getMac();
        }
        return mMAC_ID;
    }

    public static void setGwId(String gwID) {
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.GW_ID.getValue(), gwID);
        mGW_ID = gwID;
    }

    public static String getGwId() {
        // Falls back to the stored preference when the memory copy is null or empty, e.g. after a
        // process restart before setGwId runs again.
        return TextUtils.isEmpty(mGW_ID) ? SharedPreferencesUtils.getValue(SharedPreferencesKeys.GW_ID.getValue()) : mGW_ID;
    }

    public static void setsWxUser(WxUser user) {
        sWxUser = user;
    }

    public static WxUser getsWxUser() {
        return sWxUser;
    }

    public static String getmAdUri() {
        return mAdUri;
    }

    public static void setmAdUri(String mAdUri) {
        Global.mAdUri = mAdUri;
    }


    
    public static AppVersion getAppVersion() {
        return appVersion;
    }

    public static void setAppVersion(AppVersion appVersion) {
        Global.appVersion = appVersion;
    }

    public static NetWorkPrevilege getNetworkPrivilege() {
        return networkPrivilege;
    }

    public static void setNetworkPrivilege(NetWorkPrevilege networkPrivilege) {
        Global.networkPrivilege = networkPrivilege;
    }

    public static boolean isFirstIn() {
        // Defaults to true, so a fresh install with no stored key counts as the first launch until
        // initEnv writes false.
        return SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.FIRST_IN.getValue(), true);
    }

    public static String getPhoneNum() {
        return SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PHONE.getValue());
    }

    private static volatile BaseActivity baseActivity;

    private static volatile Context mContext;

    public static BaseActivity getBaseActivity() {
        return baseActivity;
    }

    public static Context getBaseContext() {
        return mContext;
    }

    private Global() {
    }

    /**
     * Keeps the application context rather than the activity. Passing null clears baseActivity but
     * leaves the previous mContext in place.
     */
    public static void setBaseActivity(BaseActivity activity) {
        baseActivity = activity;
        if (baseActivity != null) {
            mContext = baseActivity.getApplicationContext();
        }
    }

    public static void clearInited() {
        inited = false;
    }

    public static void initEnv(Context context) {
        // Must come first, because isFirstIn and isLogin below both read preferences.
        SharedPreferencesUtils.init(context);
        DeviceUtils.init();

        if (isFirstIn()) {
            InitializerFactory.getInitializer(InitilizeType.FIRST_TIME).call();
            // Written only after the first-time initializer's call() returns. If it throws, the
            // flag stays true and the next initEnv runs it again.
            SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.FIRST_IN.getValue(), false);
        }
        
        // Skips config loading when a config is already held in memory, e.g. when initEnv is
        // called again in the same process.
        if(appConfig == null){
            new AppConfigInitialize().initialize();
        }
        
        // The DAO layer is set up only for a signed-in user. initApp repeats DaoLocator.init under
        // the same condition.
        if (isLogin()) {
            DaoLocator.init(context);
        }
    }
    public static void initApp(Context context) {

        if (!inited) {
            ImageUtils.initImageLoader(context);
            
            // Every image shown through ViewBuilderConfig is reported to ClientStatisticalManager
            // as an ImageShowStatis built from its src and item id.
            ViewBuilderConfig.setOnImageShowListener(new ViewBuilderConfig.OnImageShowListener() {
                
                @Override
                public void onImageShow(long itemid,String src) {
                   ClientStatisticalManager.instance.addImageStatis(new ImageShowStatis(src,itemid));                    
                }
            });
            
            if (isLogin()) {
                // A failure while starting the download manager is only logged, so DAO setup and
                // the newbie check below still run.
                try {
                    DownloadManager.getInstance().init(context);
                } catch (Exception e) {
                    ErrorUtils.error(e);
                }
                DaoLocator.init(context);
                // On success the result body is parsed as JSON, and a true check_today marks the
                // user as a newbie. A false value or a failed call leaves isNewBie unchanged. A
                // missing key or malformed JSON throws JSONException, which is only printed.
                ApiGlobal.executeSilentApi(ApiType.TYPE_GET_CHECK_NEWBIE_DAYS, null, new SilentCallback<String>() {
                    @Override
                    public void call(CallResult<String> result) {
                        if(result.isSuccess()){
                            try {
                                JSONObject obj = new JSONObject(result.getObj());
                                if(obj.getBoolean("check_today")){
                                    setNewBie(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }});
            }
            
            // Runs the network state check on every first initApp, whether or not the user is
            // signed in.
            NetCheck.getInstance().checkState(context);

            // Set only after the whole body completes. If anything above throws, inited stays
            // false and the next initApp retries all steps.
            inited = true;
        }
    }

    public static void afterLogout() {
        serviceConnection.triggleLogout();
    }

    public static List<Integer> getLikeApkList() {
        return likeApkList;
    }

    public static void setLikeApkList(List<Integer> likeApkList) {
        Global.likeApkList = likeApkList;
    }

    /**
     * SessionId
     */
    private static volatile String sessionId;

    /**
     * @return the sessionId
     */
    public static String getSessionId() {
        // Restores from preferences only when the memory copy is null or empty. If the preference
        // is also empty, the current null or empty value is returned.
        if (TextUtils.isEmpty(sessionId)) {
            String seid = SharedPreferencesUtils.getValue(SharedPreferencesKeys.SESSION_ID.getValue());
            if (!TextUtils.isEmpty(seid)) {
                sessionId = seid;
            }
        }
        return sessionId;
    }

    /**
     * @param sessionId the sessionId to set
     */
    public static void setSessionId(String sessionId) {
        Global.sessionId = sessionId;
        // Written through to preferences so getSessionId can restore it after a process restart.
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.SESSION_ID.getValue(), sessionId);
    }

    public static Context getContext() {
        return CynoToApp.getAppContext();
    }


    /**
     * @return the user
     */
    public static UserProfile getUser() {
        // Never returns null. Changes made to the empty fallback profile are not kept, because it
        // is not stored back.
        return user == null ? new UserProfile() : user;
    }
    
    /**
     * 如果从平台传来用户在线时间，在这里取出
     */
    public static AutoAuth.AutoAuthData getPlatformUser() {
        // Builds an empty AutoAuthData through a new AutoAuth instance, since AutoAuthData is
        // created as an inner class of AutoAuth.
        return platformUser == null ? new AutoAuth().new AutoAuthData() : platformUser;
    }

    /**
     * @param user the user to set
     */
    public static void setUser(UserProfile user) {
        Global.user = user;

        // Persists only when the user, the app context and the provider URI are all non-null.
        // Setting null clears the memory copy but leaves the provider untouched.
        if (null != user && null != getContext() && null != UserProvider.USER_CONTENT_URI) {
            user.setNetEnd(user.getNetEnd());
            user.setShowNetEnd(user.getShowNetEnd());
            
            ContentResolver contentDel = getContext().getContentResolver();
            // Deletes all rows (null selection) before inserting one row holding only user_id, so
            // the provider keeps the current user's id instead of accumulating entries.
            contentDel.delete(UserProvider.USER_CONTENT_URI, null, null);
            
            ContentResolver contentIns = getContext().getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", user.getId());
            contentIns.insert(UserProvider.USER_CONTENT_URI, contentValues);
        }
    }
    
    public static void setPlatformUser(AutoAuth.AutoAuthData platformData) {
        platformUser = platformData;
    }

    public static boolean isApiNormal() {
        // Reads getAppConfig directly, so it relies on a config having been set, for example by
        // initEnv.
        return getAppConfig().getApiType() == API_TYPE_NORMAL;
    }

    public static NetInfo getNetInfo() {
        return netInfo;
    }

    public static void setNetInfo(NetInfo netInfo) {
        Global.netInfo = netInfo;
    }

    public static String getUserAgent() {
        // Delegates to the UserMonitor singleton obtained when the class loads.
        return userMonitor.getUA();
    }

    public static AppConfig getAppConfig() {
        return appConfig;
    }

    public static void setAppConfig(AppConfig appConfig) {
        Global.appConfig = appConfig;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenWidth(int screenWidth) {
        Global.screenWidth = screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenHeight(int screenHeight) {
        Global.screenHeight = screenHeight;
    }

    public static boolean isLogin() {
        // Calls init with the app context on each check, so isLogin works even if initEnv has not
        // run yet.
        SharedPreferencesUtils.init(CynoToApp.getAppContext());
        return SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.IS_LOGIN.getValue());
    }

    public static boolean video = false;

    public static boolean isIkuaiRadius = false;

    public static int DAFENG_COUNT = 0;
    
    public static List<String> sPkgFilter = new ArrayList<String>();

    /**
     * One connection shared by startService, afterLogout, unbindService and the trigger methods.
     * Binding through it is what lets those calls reach the service.
     */
    private static volatile CynotoServiceConnection serviceConnection = new CynotoServiceConnection();

    /**
     * Starts the service on every call. Binding and the login signal are separate steps,
     * controlled by bindService and the stored login flag.
     */
    public static void startService(Context context, boolean bindService) {
        Intent intent = new Intent();
        intent.setClass(context, CynoToService.class);
        context.startService(intent);
        // 绑定service
        if (bindService) {
            // BIND_AUTO_CREATE creates the service if it is not running. Binding uses the caller's
            // context, while unbindService uses the application context.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // The login trigger is sent only when the stored login flag is true, whether or not
        // binding was requested.
        if (isLogin()) {
            ErrorUtils.error("triggleLogin");
            serviceConnection.triggleLogin();

        }
    }

    public static final ItemClickMonitor DEFAULT_CLICK_MONITOR = new ItemClickMonitorImpl();

    public static int appFlag = 0;

    public static List<WifiControler.WifiUnit> wifiList = new ArrayList<WifiControler.WifiUnit>();

    public static List<io.cynoto.bean.Activity> activityList = new ArrayList<io.cynoto.bean.Activity>();

    /**
     * Obtained once when the class loads; getUserAgent reads the user agent from it.
     */
    public static UserMonitor userMonitor = UserMonitor.getInstance();

    /***
     * 新手应用任务是否完成
     */
    private static volatile boolean newbiewAppTaskFinished = false;
    
    public static boolean isNewbiewAppTaskFinished() {
        return newbiewAppTaskFinished;
    }

    public static void setNewbiewAppTaskFinished(boolean newbiewAppTaskFinished) {
        Global.newbiewAppTaskFinished = newbiewAppTaskFinished;
    }
    
    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        Global.appId = appId;
    }

    public static boolean isFromOtherApp() {
        return isFromOtherApp;
    }

    public static void setFromOtherApp(boolean isFromOtherApp) {
        Global.isFromOtherApp = isFromOtherApp;
    }

    public static void triggerScanUninstall() {
        if (null != serviceConnection) {
            serviceConnection.triggleScanUninstall();
        }
    }
    
    public static void triggerGetPushMessage(){
        if(null != serviceConnection){
            serviceConnection.triggleGetPushMessage();
        }
    }

    public static void fireServiceEvent(ServiceEventType eventType, Map data) {
        if (null != serviceConnection) {
            serviceConnection.fireEvent(eventType, data);
        }
    }

    public static void unbindService() {
        ErrorUtils.error("unbind service");
        if (null != serviceConnection) {
            ErrorUtils.error("do unbind");
            // Unbinds through the application context from CynoToApp, not the context that called
            // startService.
            getContext().unbindService(serviceConnection);
        }
    }

    /**
     * A plain string value with only a getter and a setter. Nothing in this class interprets it.
     */
    private static String APPONOFF;
    
    public static String getAPPONOFF() {
        return APPONOFF;
    }

    public static void setAPPONOFF(String aPPONOFF) {
        APPONOFF = aPPONOFF;
    }
}
