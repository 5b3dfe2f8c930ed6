/*
 * Each screen adds an entry to Global.activityList in onCreate and removes that same entry in
 * onDestroy. addActivityByName builds page visits in the shared static sVisits list, taking each
 * referer from the view recorded before. A pause of any screen flushes the whole list to
 * Utils.reportActivity as one batch. sendMsg and sendDefineMsg post to a main-looper Handler whose
 * handleMsg routes each code to an empty hook for subclasses to override. Static helpers cover
 * cache clearing, logging and version lookup.
 */
package io.cynoto.ui.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import io.cynoto.bean.ActivityVisit;
import io.cynoto.bean.HomeAd;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.loginregister.LoginActivity;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of every screen: it registers itself as Global's current activity while in front, keeps the
 * list of open screens, records page visits, and turns messages sent with sendMsg into the hooks
 * below (on the main thread).
 */
public class BaseActivity extends FragmentActivity {

    /** 下载状态变化 (HandleMessage.DOWNLOAD) */
    public static final int MSG_DOWNLOAD = 101;
    /** 用户信息刷新 (UserProfileLoader) */
    public static final int MSG_PROFILE = 102;
    /** 网络变化 (NetCheck) */
    public static final int MSG_NET_CHANGE = 106;
    /** 新消息数 (UserCenterFragment) */
    public static final int MSG_NEW_MESSAGE = 107;
    /** 下载列表变化 (DownCenterAdapter) */
    public static final int MSG_DOWN_LIST = 200;
    /** 任务变化 (HandleMessage.TASK) */
    public static final int MSG_TASK = 201;
    /** 自定义提示消息, obj 为提示文字 */
    public static final int MSG_DEFINE = 2000;

    public static long sAppStartTime;

    public static long sAppEndTime;

    /** 页面访问记录, 离开页面时上报 */
    private static final List<ActivityVisit> sVisits = new ArrayList<ActivityVisit>();

    /**
     * View name of the last page recorded on any screen; it becomes the referer of the next visit.
     */
    private static String sLastView;

    /**
     * The open visit of this screen: set by addActivityByName, closed and cleared in onPause.
     */
    private ActivityVisit mVisit;

    /**
     * This screen's own entry in Global.activityList, kept so onDestroy removes exactly that
     * entry.
     */
    private io.cynoto.bean.Activity mEntry;

    /**
     * Bound to the main looper, so the hooks run on the UI thread whichever thread calls sendMsg.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntry = new io.cynoto.bean.Activity(this);
        Global.activityList.add(mEntry);
        // Set here as well as in onResume, so the new screen is already current while it is being
        // created.
        Global.setBaseActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setBaseActivity(this);
        // Records a page view under the class's simple name. Coming back after a pause starts a
        // new visit, because onPause cleared mVisit.
        addActivityByName(getClass().getSimpleName(), null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVisit != null) {
            // Stay time is pause time minus visit start: a visit begun at 10 000 ms and paused at
            // 25 000 ms stayed 15 000 ms.
            mVisit.setStayTime(System.currentTimeMillis() - mVisit.getVisitTime());
            List<ActivityVisit> report;
            synchronized (sVisits) {
                // Copies and empties the shared list under its lock, then reports outside the
                // lock. The batch holds every visit recorded since the last pause on any screen,
                // not only this one.
                report = new ArrayList<ActivityVisit>(sVisits);
                sVisits.clear();
            }
            Utils.reportActivity(report);
            mVisit = null;
        }
    }

    @Override
    protected void onDestroy() {
        Global.activityList.remove(mEntry);
        // Clears Global's base activity only if it still points here, so a screen destroyed behind
        // a newer one leaves the newer one in place.
        if (Global.getBaseActivity() == this) {
            Global.setBaseActivity(null);
        }
        super.onDestroy();
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void sendMsg(int what) {
        mHandler.obtainMessage(what).sendToTarget();
    }

    public void sendMsg(int what, Object obj) {
        mHandler.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * 发送提示文字, 在主线程中以 Toast 显示
     */
    public void sendDefineMsg(Object msg) {
        mHandler.obtainMessage(MSG_DEFINE, msg).sendToTarget();
    }

    /**
     * Dispatches the messages sent with sendMsg; subclasses that override it call super first.
     */
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_DEFINE:
                if (msg.obj != null) {
                    // String.valueOf lets any object serve as the toast text.
                    showToast(String.valueOf(msg.obj));
                }
                break;
            case MSG_DOWNLOAD:
                handleDownload(msg.obj);
                break;
            case MSG_PROFILE:
                handleProfile(msg.obj);
                break;
            case MSG_NEW_MESSAGE:
                handleMessage(msg.obj);
                break;
            case MSG_NET_CHANGE:
                handlerNetInfo(msg.obj);
                break;
            case MSG_TASK:
            // Both codes reach handleTask with only msg.obj, so the hook is not told which of the
            // two was sent.
            case MSG_DOWN_LIST:
                handleTask(msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * Empty hooks; a screen overrides only the ones it needs.
     */
    public void handleDownload(Object obj) {
    }

    public void handleProfile(Object obj) {
    }

    public void handleMessage(Object obj) {
    }

    public void handleTask(Object obj) {
    }

    public void handlerNetInfo(Object obj) {
    }

    public void refreshView() {
    }

    public String getResText(int resId) {
        return getResources().getString(resId);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getResText(resId));
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Records a page view (action null) or an action on the page being viewed, with its time.
     */
    public void addActivityByName(String view, String action, Long time) {
        synchronized (sVisits) {
            // A new visit starts only when none is open or the view name differs; further calls
            // for the same view add actions to the open visit. view must not be null.
            if (mVisit == null || !view.equals(mVisit.getView())) {
                mVisit = new ActivityVisit(System.currentTimeMillis(), view);
                mVisit.setReferer(sLastView);
                sLastView = view;
                sVisits.add(mVisit);
            }
            if (action != null) {
                Map<String, Long> act = new HashMap<String, Long>();
                // Each action is a one-entry map from name to time, defaulting to now, so the same
                // name can be recorded many times, in order.
                act.put(action, time == null ? System.currentTimeMillis() : time);
                mVisit.getActionNames().add(act);
            }
        }
    }

    /**
     * 首页广告 (module 1): 打开广告页
     */
    public void showAd(HomeAd ad) {
        // A missing or empty URL opens nothing.
        if (ad != null && ad.getUrl() != null && ad.getUrl().length() > 0) {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("url", ad.getUrl());
            startActivity(intent);
        }
    }

    /**
     * 退出登录: 清除登录信息, 通知后台服务, 回到登录页
     */
    public void logout() {
        // The login flag, password, user id and token leave the preferences before the in-memory
        // session and user are cleared, so a later start also finds the user logged out.
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.IS_LOGIN.getValue(), false);
        SharedPreferencesUtils.removeKey(SharedPreferencesKeys.USER_PWD.getValue());
        SharedPreferencesUtils.removeKey(SharedPreferencesKeys.USER_ID.getValue());
        SharedPreferencesUtils.removeKey(SharedPreferencesKeys.USER_TOKEN.getValue());
        Global.setSessionId(null);
        Global.setUser(null);
        Global.setPlatformUser(null);
        Global.clearInited();
        Global.afterLogout();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task and leaves the login screen as its only
        // screen; finish then ends this one as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void logException(Exception e) {
        logException(getClass(), e);
    }

    public static void log(Class<?> cls, String msg) {
        // The tag is the class's simple name; String.valueOf turns a null message into "null".
        Log.d(cls.getSimpleName(), String.valueOf(msg));
    }

    public static void logException(Class<?> cls, Exception e) {
        Log.e(cls.getSimpleName(), String.valueOf(e), e);
    }

    /** versionName */
    public static String getVersionName() {
        return AppUtils.getVersionName();
    }

    /** versionCode */
    public static String getCurrentVersion() {
        return String.valueOf(AppUtils.getVersion());
    }

    /**
     * 清除缓存数据 (数据库升级时调用, 之后重新执行首次启动的初始化)
     */
    public static void clearData() {
        Context context = Global.getContext();
        if (context != null) {
            // Only the contents of the cache directory and two preference keys go; the cache
            // directory itself stays.
            deleteFiles(context.getCacheDir());
            SharedPreferencesUtils.removeKey(SharedPreferencesKeys.APP_CONFIG.getValue());
            SharedPreferencesUtils.removeKey(SharedPreferencesKeys.SPLASH.getValue());
        }
    }

    private static void deleteFiles(File dir) {
        // A null directory, or one whose listFiles returns null, deletes nothing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Children go first, since File.delete removes a directory only once it is
                    // empty.
                    deleteFiles(f);
                }
                f.delete();
            }
        }
    }

    /**
     * 关闭所有打开的页面
     */
    public void destroyActivities() {
        // Iterates over a copy, so changes to Global.activityList, such as removals in onDestroy,
        // cannot disturb the loop.
        Iterator<io.cynoto.bean.Activity> it = new ArrayList<io.cynoto.bean.Activity>(Global.activityList).iterator();
        while (it.hasNext()) {
            BaseActivity a = it.next().getActivity();
            // Null entries and screens already finishing are skipped.
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        // The list is cleared at once, before those screens reach onDestroy, so their later
        // removals find nothing.
        Global.activityList.clear();
    }
}
