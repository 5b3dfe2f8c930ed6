/*
 * Robolectric tests of the settings screen reached from Home's third tab. openSettings logs an
 * account in, clicks the tab's settings entry and builds SettingActivity from the intent Home
 * started. Each test then clicks rows found by their view tags and checks the started intent,
 * toast, dialog, stored preferences or the server stub's records. Robolectric records started
 * activities without launching them, so multi-screen flows take each intent with
 * AppTestSupport.started and build the next activity from it by hand.
 */
package io.cynoto.ui.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.cynoto.TestCynoToApp;
import io.cynoto.ui.view.UpdateDialog;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.loginregister.LoginActivity;
import io.cynoto.ui.activity.loginregister.RegisterActivity;
import io.cynoto.ui.activity.loginregister.VerifyPhoneActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static io.cynoto.AppTestSupport.await;
import static io.cynoto.AppTestSupport.openHome;
import static io.cynoto.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings screen as the user centre opens it: cache, the web pages, the version check and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The server stub from the test application. Tests read its accounts, sent codes and requests,
     * and one sets its app version.
     */
    private final AppServer server = TestCynoToApp.appServer;

    /** Logs in, opens the user centre tab of Home, clicks its settings button and starts the screen it opens. */
    private SettingActivity openSettings() throws Exception {
        // Phone 13800000011 is the account the change-phone and logout tests look up in the server
        // stub.
        final HomeActivity home = openHome(server, "13800000011");
        ((RadioGroup) home.findViewById(R.id.main_radio_group)).getChildAt(2).performClick();
        // The user centre fragment's view, looked up after the tab click.
        final View user = home.getSupportFragmentManager().findFragmentById(R.id.user_fragment).getView();
        // The settings entry may not be in the fragment's view right after the tab click, hence
        // the wait.
        await(() -> user.findViewById(R.id.set_layout) != null);
        user.findViewById(R.id.set_layout).performClick();
        // started checks that Home launched SettingActivity and returns that intent, which setup
        // then takes through create, start and resume.
        return Robolectric.buildActivity(SettingActivity.class, started(home, SettingActivity.class)).setup().get();
    }

    /**
     * Rows are found by tag across the whole window, so each tag used here must be unique on the
     * screen.
     */
    private static View row(SettingActivity setting, String tag) {
        return setting.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * Each row shows its value in a child view with id content, for example the cache size.
     */
    private static String content(SettingActivity setting, String tag) {
        return ((TextView) row(setting, tag).findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void showsTheCacheSizeAndClearsIt() throws Exception {
        // A 300 KiB file in the cache dir makes the size large enough to be shown in K.
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[300 * 1024]);
        }
        final SettingActivity setting = openSettings();
        String before = content(setting, "设置-清除缓存");
        assertTrue(before, before.startsWith("当前缓存：") && before.contains("K"));
        row(setting, "设置-清除缓存").performClick();
        // Clearing runs off the click, so the test waits for the success toast before checking the
        // file.
        await(() -> "缓存清理成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(junk.exists());
        // The label only has to change, not reach a fixed value, since other cache content may
        // remain.
        assertFalse(content(setting, "设置-清除缓存").equals(before));
    }

    @Test
    public void theFaqEulaAndAboutRowsOpenTheirPagesInTheWebView() throws Exception {
        SettingActivity setting = openSettings();
        // URLs are matched by prefix, so the app may append parameters to them.
        String[][] rows = {{"设置-用户条款", "http://m.vendor.example/eula"}, {"设置-关于我们", "http://m.vendor.example/about"}};
        for (String[] row : rows) {
            row(setting, row[0]).performClick();
            Intent page = started(setting, WebviewActivity.class);
            assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith(row[1]));
        }
        // the FAQ is opened from the feedback screen the settings open
        row(setting, "设置-意见反馈").performClick();
        // Feedback is a separate screen, built from the started intent so its FAQ link can be
        // clicked.
        Intent suggestIntent = started(setting, io.cynoto.ui.activity.suggest.SuggestActivity.class);
        io.cynoto.ui.activity.suggest.SuggestActivity suggest =
                Robolectric.buildActivity(io.cynoto.ui.activity.suggest.SuggestActivity.class, suggestIntent).setup().get();
        suggest.findViewById(R.id.activity_suggest_support_welcom_center_text).performClick();
        Intent faq = started(suggest, WebviewActivity.class);
        assertTrue(faq.getStringExtra("url"), faq.getStringExtra("url").startsWith("http://m.vendor.example/faq"));
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, faq).setup().get();
        // Not finishing right after setup shows that the web screen accepted the FAQ intent.
        assertFalse(web.isFinishing());
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialog() throws Exception {
        // The server now reports version_code 2 with a download path, and the settings screen must
        // treat it as newer.
        server.appVersion.put("version", "2.0.0").put("version_code", 2).put("content", "新版本")
                .put("path", server.baseUrl() + "/apk/cynoto.apk");
        SettingActivity setting = openSettings();
        row(setting, "设置-检查更新").performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        // The dialog must come from the app_info request, not from some other source.
        assertTrue(server.received("GET", "/app_info"));
    }

    @Test
    public void noNewerVersionSaysSo() throws Exception {
        SettingActivity setting = openSettings();
        row(setting, "设置-检查更新").performClick();
        await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Besides the toast, no update dialog may be the latest one shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() throws Exception {
        SettingActivity setting = openSettings();
        assertTrue(Global.isLogin());
        // Logout goes through a confirm dialog; nothing is cleared until its positive button is
        // clicked.
        setting.findViewById(R.id.exit_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogADView);
        ((Button) dialog.findViewById(R.id.positive_button)).performClick();
        Intent login = started(setting, LoginActivity.class);
        // CLEAR_TASK makes login the only screen left in the task.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(Global.isLogin());
        assertNull(Global.getSessionId());
        // The user object stays but its id is reset to 0, so Global.getUser is not null after
        // logout.
        assertEquals(0, Global.getUser().getId());
        // The stored id and token fall back to the empty default, which means they were removed or
        // emptied.
        assertEquals("", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_ID.getValue(), ""));
        assertEquals("", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_TOKEN.getValue(), ""));
        assertTrue(setting.isFinishing());
    }

    /** Types the code the server sent to phone and clicks next (the screen takes one click per 5 s of the real clock). */
    private void enterCode(final VerifyPhoneActivity verify, final String phone) throws Exception {
        // Waits until the server has recorded a code for this phone, then lets at least 5.1 s of
        // real time pass.
        await(() -> server.sentCodes.containsKey(phone));
        long sent = System.currentTimeMillis();
        // Both clocks must advance. Idling moves the main looper, while the sleep moves the wall
        // clock that the 5 s rule counts; 5100 ms leaves 100 ms to spare.
        while (System.currentTimeMillis() - sent < 5100) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ((EditText) verify.findViewById(R.id.etVerifyNum)).setText(server.sentCodes.get(phone));
        // The code typed is exactly the one the server stub sent to this phone.
        verify.findViewById(R.id.btVerifyNext).performClick();
    }

    @Test
    public void changePhoneChecksTheOldNumberThenBindsTheNewOne() throws Exception {
        SettingActivity setting = openSettings();
        // The reference is kept so the test can check that the server changed this same account,
        // not a new one.
        AppServer.Account account = server.account("13800000011");
        row(setting, "设置-修改手机号").performClick();
        VerifyPhoneActivity old = Robolectric.buildActivity(VerifyPhoneActivity.class,
                started(setting, VerifyPhoneActivity.class)).setup().get();
        assertFalse(server.sentCodes.containsKey("13800000011")); // the old number's code is sent on request
        // This button asks the server to send the code to the old number.
        old.findViewById(R.id.btVerify).performClick();
        enterCode(old, "13800000011");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                started(old, RegisterActivity.class)).setup().get();
        ((EditText) register.findViewById(R.id.etPhoneNum)).setText("13900000012");
        // Going on with a new number brings up a DialogADView that must be confirmed before the
        // code is sent.
        register.findViewById(R.id.btRegiserNext).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof DialogADView && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Intent bindNew = started(register, VerifyPhoneActivity.class);
        // The second verify screen gets the new number through the phoneNum extra.
        assertEquals("13900000012", bindNew.getStringExtra("phoneNum"));
        VerifyPhoneActivity verifyNew = Robolectric.buildActivity(VerifyPhoneActivity.class, bindNew).setup().get();
        enterCode(verifyNew, "13900000012");
        // Called only to check that a successful bind returns to settings.
        started(verifyNew, SettingActivity.class);
        assertEquals("修改手机号成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000012", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PHONE.getValue()));
        assertEquals("13900000012", account.phone);
        // The same account object is now found under the new number, and the old number finds
        // nothing.
        assertTrue(account == server.account("13900000012"));
        assertNull(server.account("13800000011"));
    }

    @Test
    public void logoutKeepsOnlyThePhoneSoTheAppNoLongerSignsInByItself() throws Exception {
        SettingActivity setting = openSettings();
        // Before logout the password is stored, so its absence afterwards is a change made by
        // logout.
        assertEquals("secret1", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PWD.getValue()));
        setting.findViewById(R.id.exit_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Intent loginIntent = started(setting, LoginActivity.class);
        assertEquals("", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PWD.getValue(), ""));
        assertEquals("13800000011", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PHONE.getValue()));
        // The platform user's id is cleared together with the session.
        assertNull(Global.getPlatformUser().getUserId());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // The login screen fills the kept phone in but leaves the password empty.
        assertEquals("13800000011", ((EditText) login.findViewById(R.id.login_phone)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
        // a user's call after logout gets no new session: the app does not log in again with what it kept
        server.expireSessions();
        // Cleared so the loop below sees only requests made after logout.
        server.requests.clear();
        // An API call that needs a session, made now that no session is valid.
        io.cynoto.api.ApiGlobal.executeApiForUI(io.cynoto.api.ApiType.TYPE_GET_DAILY_LOGIN, null, null);
        await(() -> server.received("GET", "/user/daily_login"));
        // Gives a re-login time to reach the server if the app tried one: 500 ms of main looper
        // plus 300 ms of real time.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        // Fails on any login request carrying a pwd parameter.
        for (AppServer.Request request : server.requests) {
            assertFalse(request.toString(), request.path.equals("/user/login") && request.query.containsKey("pwd"));
        }
        assertNull(Global.getSessionId());
        assertFalse(Global.isLogin());
    }
}
