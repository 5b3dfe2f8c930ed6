/*
 * Drives the app's background side through its real entry points. Logging in on LoginActivity
 * queues a start of CynoToService, and deliver() hands each queued CynoToService intent to a
 * Robolectric-built service, so events fired with Global.fireServiceEvent reach it. Tests read the
 * floating window's private view and state by reflection, set the process list ActivityManager
 * reports, and advance the main looper for delayed work. They also play the system
 * DownloadManager's part in the update flow. Further checks cover the UserProvider query, the push
 * alias and its retry, and click statistics reaching the server.
 */
package io.cynoto.service;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.cynoto.TestCynoToApp;
import io.cynoto.UpdateManager;
import io.cynoto.constants.AppTaskThreshold;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.constants.aidl.ServiceEventType;
import io.cynoto.constants.aidl.StatisticalType;
import io.cynoto.download.DownloadService;
import io.cynoto.global.Global;
import io.cynoto.persistence.dao.AppTaskDAO;
import io.cynoto.persistence.dao.DaoLocator;
import io.cynoto.persistence.model.AppTask;
import io.cynoto.persistence.model.AppTaskTimingInfo;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.appinfo.AppInfoActivity;
import io.cynoto.ui.activity.appinfo.AppTaskTest;
import io.cynoto.ui.activity.loginregister.LoginActivity;
import io.cynoto.ui.activity.message.MessageCenterActivity;
import io.cynoto.ui.activity.setting.SettingActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.ui.view.UpdateDialog;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.net.NetCheck;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static io.cynoto.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background jobs as the app's start reaches them: the monitor service and its floating window, the user provider. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final AppServer server = TestCynoToApp.appServer;
    private static final Uri USERS = Uri.parse("content://cn.hi.wifi.data.provider.UserProvider/user_id");
    /**
     * The shadow holding the activities and services the app starts, which deliver() and the tests
     * drain.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /** Logs in on the login screen (which starts the service) and returns the account. */
    private LoginActivity loginScreen;

    /**
     * Leaves the login screen in loginScreen, where openHome takes the Home intent it started.
     */
    private AppServer.Account login() throws Exception {
        // a device creates the app's providers when its process starts; Robolectric on first use
        RuntimeEnvironment.getApplication().getContentResolver().getType(USERS);
        AppServer.Account account = server.addAccount("13800000015", "secret15", "Tester");
        // Filling both fields and tapping the button sends the real login request to the shared
        // server.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000015");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret15");
        login.findViewById(R.id.login_button).performClick();
        // peek, not get, so the started intent is still there for openHome.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        loginScreen = login;
        return account;
    }

    /** Opens the Home screen the login screen started (with its download service bound, as the system would). */
    private HomeActivity openHome() {
        Intent next = shadowOf(loginScreen).getNextStartedActivity();
        // A DownloadService is created directly and registered as the binder Robolectric hands out
        // when that intent is bound, so Home's bind reaches a live service.
        Intent download = new Intent(loginScreen, DownloadService.class);
        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
        app.setComponentNameAndServiceForBindServiceForIntent(download,
                new ComponentName(loginScreen, DownloadService.class), service.onBind(download));
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /** Hands the service the start commands the app sent it (its events), as the system does. */
    private void deliver(ServiceController<CynoToService> service) {
        // Drains every started service intent. Intents for other services are dropped, and each
        // CynoToService one is delivered with flags 0 and start id 1.
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(CynoToService.class.getName())) {
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    private static TextView summary(CynoToService service) throws Exception {
        return (TextView) floatLayout(service).findViewById(R.id.float_view_status_summary);
    }

    private static View floatLayout(CynoToService service) throws Exception {
        // mFloatLayout is private to FloatViewService, so it is read by reflection from the
        // service's float view.
        java.lang.reflect.Field f = FloatViewService.class.getDeclaredField("mFloatLayout");
        f.setAccessible(true);
        return (View) f.get(service.getFloatView());
    }

    @Test
    public void theServiceShowsNewMessagesThenTheWifiStateAndItsTapsOpenTheirScreens() throws Exception {
        // another app is in front, so the floating window may show
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.other.app", 1, null);
        // A process list holding only another app's process means that app is in front.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(other));
        AppServer.Account account = login();
        // Added after login but before LOGIN is delivered, so the fetch that event triggers finds
        // it.
        account.messages.add(new JSONObject().put("id", 1).put("title", "你好").put("detail", "欢迎"));
        // peek leaves this intent in the queue, so deliver() below still hands it to the service.
        Intent start = app.peekNextStartedService();
        assertEquals(CynoToService.class.getName(), start.getComponent().getClassName());
        final ServiceController<CynoToService> controller = Robolectric.buildService(CynoToService.class, start).create();
        final CynoToService service = controller.get();
        deliver(controller); // the app's events so far; LOGIN fetches the user's messages
        // statistics: each API call's timing (ClientStatisticalManager) reached the service as a STATISTICAL event
        boolean loginTimed = false;
        for (Map<Object, Object> statistic : service.getStatistics()) {
            // |= keeps the flag true once any API statistic names /user/login. The type is
            // compared as an Integer because the map holds Objects.
            loginTimed |= Integer.valueOf(StatisticalType.API.getValue()).equals(statistic.get("type"))
                    && String.valueOf(statistic.get("val")).contains("/user/login");
        }
        assertTrue(loginTimed);
        await(() -> service.getLoginUserId() == account.userId);
        // The window shows, and its summary gives the new-message text once the fetched message
        // arrives.
        await(() -> floatLayout(service).getVisibility() == View.VISIBLE
                && "您有新消息".equals(summary(service).getText().toString()));
        // Tapping the new-message summary opens the message centre.
        summary(service).performClick();
        Intent opened = app.getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), opened.getComponent().getClassName());

        // the message centre reports no new messages left (as MessageCenterActivity does), the
        // portal admits the device (as WlanLayout does): the window shows the Wi-Fi state
        Map<String, Object> none = new HashMap<String, Object>();
        // A msg_count of 0 clears the new-message state; neither event takes effect until
        // deliver() below.
        none.put("msg_count", 0);
        Global.fireServiceEvent(ServiceEventType.NON_NEW_MESSAGE, none);
        Map<String, Object> admitted = new HashMap<String, Object>();
        admitted.put("cynotoAdmited", true);
        Global.fireServiceEvent(ServiceEventType.CYNOTO_IS_ADMITED, admitted);
        deliver(controller);
        // Waits until the summary has left the new-message text for a non-empty one.
        await(() -> !"您有新消息".equals(summary(service).getText().toString())
                && summary(service).getText().length() > 0);
        // The expected text depends on NetCheck: the SSID if it treats the current network as the
        // app's own, otherwise the fixed text for any other network.
        String wifi = NetCheck.getInstance().isCynoto() ? NetCheck.getInstance().getSsid() : "非嗨WiFi网络";
        assertEquals(wifi, summary(service).getText().toString());
        summary(service).setVisibility(View.VISIBLE);
        summary(service).performClick();
        // In the Wi-Fi state, the tap opens Home.
        assertEquals(HomeActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }

    /** Sets the process list as Android 5.1 and later answers it: this app's own process only, of the importance given. */
    private static void ownProcess(int importance) {
        // This app's package name with pid 1; the importance set next decides whether it counts as
        // in front.
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        own.importance = importance;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(own));
    }

    @Test
    public void theFloatingWindowShowsWhileAnotherAppIsInFrontAndHidesOverThisApp() throws Exception {
        // another app is in front: this app's process only runs its service
        ownProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        final ServiceController<CynoToService> controller = Robolectric.buildService(CynoToService.class).create();
        // No event is delivered between the two waits; the service notices the changed process
        // list on its own.
        await(() -> floatLayout(controller.get()).getVisibility() == View.VISIBLE);
        // this app comes to the front
        ownProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        await(() -> floatLayout(controller.get()).getVisibility() != View.VISIBLE);
        controller.destroy();
    }

    /** Records seconds run in phase 0 (100 s) of task 31, as the task screens do, and tells the service, as they do. */
    private void runTask(ServiceController<CynoToService> controller, int seconds) {
        // Each call saves a new timing slice for task 31, phase 0, with 100 s total and the given
        // run time.
        AppTaskTimingInfo slice = new AppTaskTimingInfo();
        slice.setTaskId(31);
        slice.setTaskPhaseIndex(0);
        slice.setTotalTime(100);
        slice.setRunTime(seconds);
        DaoLocator.getAppTaskTimingInfoDAO().save(slice);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("taskId", 31);
        data.put("index", 0);
        data.put("packName", "com.example.timed");
        // The event names the task, phase and package; deliver() then hands it to the service.
        Global.fireServiceEvent(ServiceEventType.UPLOAD_APPTASK_TIMINGINFO, data);
        deliver(controller);
    }

    private static String floatState(CynoToService service) {
        // mCurrentState is read by reflection and turned into its string form for comparison with
        // the state names below.
        return String.valueOf((Object) ReflectionHelpers.getField(service.getFloatView(), "mCurrentState"));
    }

    @Test
    public void aTimedTasksSummaryOpensItsDetailOnceFinishedAndTheWindowThenReturnsToTheWifiState() throws Exception {
        ownProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        login();
        final ServiceController<CynoToService> controller = Robolectric.buildService(CynoToService.class).create();
        final CynoToService service = controller.get();
        Map<String, Object> admitted = new HashMap<String, Object>();
        admitted.put("cynotoAdmited", true);
        // Fired now, but delivered together with the timing event inside runTask.
        Global.fireServiceEvent(ServiceEventType.CYNOTO_IS_ADMITED, admitted);
        // 10 of 100 s: the task is still running.
        runTask(controller, 10);
        await(() -> "FLOAT_VIEW_TASK_TIMING_INFO_SHOW".equals(floatState(service)));
        // while the task runs a tap opens nothing (as on Android, an intent no activity takes is refused)
        app.checkActivities(true);
        summary(service).setVisibility(View.VISIBLE);
        // With checkActivities on, an intent no activity takes is refused, so a tap while the task
        // runs opens nothing.
        summary(service).performClick();
        // A second slice of 95 s is saved; after it, the tap below must open the task's detail.
        runTask(controller, 95);
        summary(service).performClick();
        Intent detail = null;
        // Skips any other started activities until it reaches the AppInfoActivity intent.
        for (Intent i; detail == null && (i = app.getNextStartedActivity()) != null; ) {
            detail = i.getComponent() != null && i.getComponent().getClassName().equals(AppInfoActivity.class.getName()) ? i : null;
        }
        assertEquals("31", detail.getStringExtra("id"));
        // the server has no reward to draw for it (no such task): the window leaves the task view all the same
        await(() -> "FLOAT_VIEW_WIFI_SHOW".equals(floatState(service)));
        controller.destroy();
    }

    /**
     * Delivers the scan the receiver asked for and lets the threshold pass: on the looper's clock for the scan's
     * delay, and by setting the waiting uninstall records back, as the threshold is checked on the wall clock.
     */
    private void scanAfterTheThreshold(ServiceController<CynoToService> controller) {
        // Delivers the scan request the package receiver queued.
        deliver(controller);
        AppTaskDAO dao = DaoLocator.getAppTaskDAO();
        // Every uninstall record waiting up to now has its op time moved back by the threshold
        // plus 1 ms. A record stamped now therefore sits at now minus threshold minus 1, already
        // past a wall-clock check.
        for (AppTask waiting : dao.listWaitUninstallTasksByOpTime(System.currentTimeMillis() + 1)) {
            waiting.setOpTime(waiting.getOpTime() - AppTaskThreshold.UNINSTALL.getValue() - 1);
            dao.updateById(waiting);
        }
        // The looper's clock then advances by the same threshold so the delayed scan runs.
        ShadowLooper.idleMainLooper(AppTaskThreshold.UNINSTALL.getValue(), TimeUnit.MILLISECONDS);
    }

    @Test
    public void aTaskAppRemovedIsReportedAfterTheThresholdButNotOneAddedBackWithinIt() throws Exception {
        // Task 12's app is downloaded and then installed, giving two task reports before the
        // uninstall cases.
        AppTaskTest.download(server, "13800000016", 12, "com.example.removed");
        AppTaskTest.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.removed");
        await(() -> AppTaskTest.report(server, "install") != null);
        ServiceController<CynoToService> controller = Robolectric.buildService(CynoToService.class).create();
        // removed and added back within the threshold (an update): nothing to report
        AppTaskTest.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.removed");
        AppTaskTest.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.removed");
        scanAfterTheThreshold(controller);
        // removed for good: reported once the threshold has passed
        AppTaskTest.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.removed");
        scanAfterTheThreshold(controller);
        await(() -> AppTaskTest.report(server, "uninstall") != null);
        assertEquals("12", AppTaskTest.report(server, "uninstall").get("task_id"));
        assertEquals("com.example.removed", AppTaskTest.report(server, "uninstall").get("package_name"));
        assertEquals(3, server.taskReports.size()); // download, install, one uninstall
    }

    @Test
    public void aClicksStatisticIsReportedAndLeavesTheServicesList() throws Exception {
        login();
        final ServiceController<CynoToService> controller = Robolectric.buildService(CynoToService.class).create();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings screen's clear-cache item is found by its tag; tapping it sends a click
        // statistic to the service.
        setting.getWindow().getDecorView().findViewWithTag("设置-清除缓存").performClick();
        deliver(controller);
        // The statistic holds the item's tag followed by a click suffix.
        final String click = "设置-清除缓存-点击";
        assertTrue(controller.get().getStatistics().toString().contains(click));
        // The statistic must reach the server and then leave the service's own list.
        await(() -> server.statistics.toString().contains(click)
                && !controller.get().getStatistics().toString().contains(click));
    }

    @Test
    public void theUserProviderAnswersTheLoggedInUsersId() throws Exception {
        final AppServer.Account account = login();
        // The provider must answer exactly one row: the logged-in user's id.
        await(() -> userIds().equals(Collections.singletonList(account.userId)));
    }

    @Test
    public void homeSetsTheUsersPushAliasAndRegistersTheDevice() throws Exception {
        // With no queued answer codes, the alias call answers in its default way.
        JPushInterface.nextCodes.clear();
        final AppServer.Account account = platformLogin();
        openHome();
        // Both happen after Home opens: the alias is stored in preferences, and the server records
        // the device's registration id.
        await(() -> String.valueOf(account.userId).equals(alias()) && account.registrationId != null);
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), account.registrationId);
        assertEquals(String.valueOf(account.userId), JPushInterface.getAlias());
    }

    @Test
    public void aPushAliasTimeoutIsTriedAgainAfterSixtySeconds() throws Exception {
        JPushInterface.nextCodes.clear();
        // 6002 is queued as the answer to the first alias call, the failure this test expects to
        // be retried.
        JPushInterface.nextCodes.add(6002);
        final AppServer.Account account = platformLogin();
        // Counts the alias calls made before Home opens.
        final int before = JPushInterface.aliasCalls.get();
        openHome();
        await(() -> JPushInterface.aliasCalls.get() == before + 1);
        // At 59 s the retry has not run: there is still one call and no stored alias.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(before + 1, JPushInterface.aliasCalls.get());
        assertEquals("", alias());
        // Two more seconds, 61 s in all, pass the sixty-second delay; the second call succeeds and
        // stores the user id.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        await(() -> String.valueOf(account.userId).equals(alias()));
        assertEquals(before + 2, JPushInterface.aliasCalls.get());
    }

    /** Opens the settings from Home's user centre and asks for a version check (the server has a newer version). */
    private UpdateDialog checkForUpdate(byte[] apk, String md5) throws Exception {
        server.files.put("/apk/cynoto.apk", apk);
        // The server announces version_code 2 with an md5 value, which the downloaded file is
        // checked against.
        server.appVersion.put("version", "2.0.0").put("version_code", 2).put("content", "新版本")
                .put("path", server.baseUrl() + "/apk/cynoto.apk").put("md5", md5);
        login();
        final HomeActivity home = openHome();
        final RadioGroup tabs = (RadioGroup) home.findViewById(R.id.main_radio_group);
        await(() -> tabs.getChildCount() == 6);
        // Index 2 is the tab whose fragment holds the user centre.
        tabs.getChildAt(2).performClick();
        final View user = home.getSupportFragmentManager().findFragmentById(R.id.user_fragment).getView();
        await(() -> user.findViewById(R.id.set_layout) != null);
        user.findViewById(R.id.set_layout).performClick();
        // Other started intents are skipped until SettingActivity's; the one-element array lets
        // the lambda store it.
        final Intent[] next = new Intent[1];
        await(() -> {
            for (Intent i; next[0] == null && (i = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(SettingActivity.class.getName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next[0]).setup().get();
        // Tapping the check-update item must show an UpdateDialog for the server's new version.
        setting.getWindow().getDecorView().findViewWithTag("设置-检查更新").performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    /** Does the system DownloadManager's part: fetches the enqueued file to its destination and reports it done. */
    private static void downloadAsTheSystemDoes() throws Exception {
        // the DownloadManager of the screen that asked (UpdateManager keeps it and the id it got)
        final ShadowDownloadManager downloads = shadowOf((DownloadManager)
                ReflectionHelpers.getField(UpdateManager.INSTANCE, "mDownloadManager"));
        await(() -> downloads.getRequestCount() >= 1); // Home's own check may have asked first
        // The id UpdateManager kept identifies which enqueued request to serve.
        long id = ReflectionHelpers.getField(UpdateManager.INSTANCE, "downloadId");
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(downloads.getRequest(id));
        byte[] bytes;
        // Fetches the file over HTTP from the URI the request names, which is on the shared
        // server.
        try (java.io.InputStream in = new java.net.URL(shadow.getUri().toString()).openStream()) {
            bytes = in.readAllBytes();
        }
        java.io.File file = new java.io.File(shadow.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(bytes);
        }
        // Total and current size are equal and the status is successful, so the next poll reads a
        // finished download.
        shadow.setTotalSize(bytes.length);
        shadow.setBytesSoFar(bytes.length);
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // b & 0xff turns a signed byte into 0 to 255 before formatting, so -1 prints as ff rather
        // than a negative number. Each byte gives exactly two lowercase hex digits.
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    @Test
    public void theNewVersionIsDownloadedCheckedAndInstalled() throws Exception {
        // These bytes are served as the apk, and their own MD5 is announced, so the check passes.
        byte[] apk = "PK new version".getBytes("UTF-8");
        checkForUpdate(apk, md5(apk));
        final Intent[] install = new Intent[1];
        await(() -> {
            // Served again on each poll, so whichever request UpdateManager holds at that moment
            // gets a finished file.
            downloadAsTheSystemDoes(); // the download UpdateManager polls now (Home's own check may start one first)
            for (Intent i; install[0] == null && (i = app.getNextStartedActivity()) != null; ) {
                // The install intent is recognised by the apk MIME type.
                install[0] = "application/vnd.android.package-archive".equals(i.getType()) ? i : null;
            }
            return install[0] != null;
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The installer is handed the downloaded .apk file.
        assertTrue(install[0].getData().getPath().endsWith(".apk"));
    }

    @Test
    public void aDownloadWhoseMd5DiffersIsRefused() throws Exception {
        byte[] apk = "PK new version".getBytes("UTF-8");
        // The announced MD5 belongs to other bytes, so the downloaded file fails the check.
        checkForUpdate(apk, md5("PK other version".getBytes("UTF-8")));
        await(() -> {
            downloadAsTheSystemDoes();
            // The appearance of a DialogADView marks the refusal.
            return ShadowDialog.getLatestDialog() instanceof DialogADView;
        });
        // No started activity may carry the apk MIME type.
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(i), "application/vnd.android.package-archive".equals(i.getType()));
        }
    }

    /** Logs in with the partner platform's account (mixed environment), which keeps the user id and token. */
    private AppServer.Account platformLogin() throws Exception {
        // API_TYPE_MIX on the loaded config selects the partner platform's login.
        Global.getAppConfig().setApiType(Global.API_TYPE_MIX);
        return login();
    }

    private static String alias() {
        // Empty string when no alias has been stored.
        return SharedPreferencesUtils.getValue(SharedPreferencesKeys.JPUSH_ALIAS.getValue(), "");
    }

    /** The user ids a query of UserProvider's authority answers. */
    private static java.util.List<Integer> userIds() {
        java.util.List<Integer> ids = new java.util.ArrayList<Integer>();
        // Queries with no projection or selection; each row's user_id column is collected in
        // order, and the cursor is closed afterwards.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(USERS, null, null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(cursor.getColumnIndex("user_id")));
        }
        cursor.close();
        return ids;
    }
}
