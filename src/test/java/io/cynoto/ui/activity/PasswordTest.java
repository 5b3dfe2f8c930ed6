/*
 * Drives the password flows through real activity screens under Robolectric against the shared
 * AppServer. One flow is the forgotten password, from login through an SMS code to a new password.
 * The other is the change from Settings through the certify and update screens, run in the API
 * types set by RegisterTest.useApiType. The helpers chain screens: nextIntent and next wait for
 * the activity a screen starts, check its class and build it from that intent, and logIn and
 * certifyScreen are built on them. Each test uses a distinct phone number on the shared server,
 * and @After puts the API type back to 0.
 */
package io.cynoto.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import io.cynoto.TestCynoToApp;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.loginregister.FindPwdActivity;
import io.cynoto.ui.activity.loginregister.LoginActivity;
import io.cynoto.ui.activity.loginregister.RegisterTest;
import io.cynoto.ui.activity.loginregister.SetPwdActivity;
import io.cynoto.ui.activity.setting.SettingActivity;
import io.cynoto.ui.activity.updatepasswd.CertifyOldPasswdActivity;
import io.cynoto.ui.activity.updatepasswd.UpdatePasswdActivity;
import io.cynoto.ui.activity.updateprofile.UpdateProfileActivity;
import io.cynoto.ui.view.profileview.ProfileInfoView;
import io.cynoto.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static io.cynoto.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password and change password, through the app's own screens over the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * Held statically by TestCynoToApp and shared with the other tests of the run; nothing in this
     * class clears the accounts it holds.
     */
    private final AppServer server = TestCynoToApp.appServer;

    /**
     * Runs after every test, pass or fail, so a test that switched to type 1 or 2 does not leave
     * the tests after it in that mode.
     */
    @After
    public void backToTheAppApi() throws Exception {
        RegisterTest.useApiType(server, 0);
    }

    /** The intent of the screen started next from `from`, checked to be of the expected class. */
    private static Intent nextIntent(Activity from, Class<?> expected) throws Exception {
        // A one-slot array, because the lambda given to await can only capture effectively final
        // locals; it carries the polled intent out of the lambda.
        final Intent[] opened = new Intent[1];
        // getNextStartedActivity takes the recorded intent off the queue, so the poll keeps the
        // first non-null one and await retries until the screen has started something.
        await(() -> (opened[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Only the first started screen is checked, so a screen that starts some other activity
        // first fails here rather than being skipped.
        assertEquals(expected.getName(), opened[0].getComponent().getClassName());
        return opened[0];
    }

    /** The screen activity started next is of the expected class; it is created from its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the returned
        // screen has its views in place and ready for clicks.
        return Robolectric.buildActivity(expected, nextIntent(from, expected)).setup().get();
    }

    /** Logs in on the login screen with what its fields hold (or the given values) and waits for Home. */
    private static void logIn(LoginActivity login, String phone, String password) throws Exception {
        // A null phone leaves the fields as they are; the forgot-password test passes null for the
        // login screen reached after the new password is set, and expects what that screen holds
        // to log in.
        if (phone != null) {
            ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
            ((EditText) login.findViewById(R.id.login_password)).setText(password);
        }
        login.findViewById(R.id.login_button).performClick();
        // Only checks that Home is the next screen started; the Home intent is discarded and no
        // Home activity is built.
        nextIntent(login, HomeActivity.class);
        // Read once the Home intent has appeared, so the login flag must already be set by the
        // time Home is started.
        assertTrue(Global.isLogin());
    }

    /** A logged-in user opens Settings and taps "change password". */
    private CertifyOldPasswdActivity certifyScreen(String phone, String password) throws Exception {
        // Every call adds an account, so callers pass a phone number that no other test uses.
        server.addAccount(phone, password, "tester");
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, password);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings entry is found by its view tag from the decor view, not by an id.
        setting.getWindow().getDecorView().findViewWithTag("设置-修改密码").performClick();
        return next(setting, CertifyOldPasswdActivity.class);
    }

    @Test
    public void forgotPasswordSetsANewPasswordWithTheSmsCodeAndItLogsIn() throws Exception {
        // The account starts with oldpass1, so the later check for newpass2 proves a change.
        server.addAccount("13800000021", "oldpass1", "tester");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_find_pwd).performClick();
        FindPwdActivity find = next(login, FindPwdActivity.class);
        ((EditText) find.findViewById(R.id.etPhoneToFindPwd)).setText("13800000021");
        find.findViewById(R.id.btGetCode).performClick();
        // sentCodes gains the phone once the app has asked the server for an SMS code; the code is
        // read from there rather than typed by hand.
        await(() -> server.sentCodes.containsKey("13800000021"));
        Thread.sleep(5100); // the screen takes one click per 5 s (System.currentTimeMillis)
        ((EditText) find.findViewById(R.id.etVerifyCode)).setText(server.sentCodes.get("13800000021"));
        find.findViewById(R.id.btFindNext).performClick();
        SetPwdActivity set = next(find, SetPwdActivity.class);
        ((EditText) set.findViewById(R.id.etSetPassword)).setText("newpass2");
        set.findViewById(R.id.btSetPwdOK).performClick();
        // After the new password is saved the app goes back to the login screen, and the success
        // toast is checked once that screen has started.
        LoginActivity again = next(set, LoginActivity.class);
        assertEquals(set.getString(R.string.modify_pwd_success), ShadowToast.getTextOfLatestToast());
        // Checks the server's account, not only the toast: the stored password is the new one.
        assertEquals("newpass2", server.account("13800000021").password);
        logIn(again, null, null);
        // The global session id must be the one the server issued to this account, which shows the
        // login with the new password went through.
        assertEquals(server.account("13800000021").sessionId, Global.getSessionId());
    }

    /** Changes phone's password oldpass1 to newpass2 through the certify and update screens; the intent back to settings. */
    private Intent changePassword(String phone) throws Exception {
        // Every caller gets the same oldpass1 to newpass2 pair; only the phone number keeps the
        // accounts apart.
        CertifyOldPasswdActivity certify = certifyScreen(phone, "oldpass1");
        ((EditText) certify.findViewById(R.id.oldpasswd_edittext)).setText("oldpass1");
        certify.findViewById(R.id.certify_oldpasswd_Next).performClick();
        UpdatePasswdActivity update = next(certify, UpdatePasswdActivity.class);
        ((EditText) update.findViewById(R.id.oldpasswd_edittext)).setText("newpass2");
        update.findViewById(R.id.certify_oldpasswd_Next).performClick();
        // The return to Settings is only checked as an intent; no Settings screen is built from
        // it.
        return nextIntent(update, SettingActivity.class);
    }

    @Test
    public void changePasswordCertifiesTheOldOneAndSavesTheNewOne() throws Exception {
        Intent back = changePassword("13800000022");
        // FLAG_ACTIVITY_CLEAR_TOP on the way back means the certify and update screens above
        // Settings are taken off the stack.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("newpass2", server.account("13800000022").password);
        // Besides the server, the new password is kept locally in SharedPreferences under
        // USER_PWD.
        assertEquals("newpass2", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PWD.getValue()));
    }

    @Test
    public void onThePlatformApiAChangedPasswordLeavesTheSavedUserAbleToCallOn() throws Exception {
        // Type 1 is the platform API named by the test; @After sets it back.
        RegisterTest.useApiType(server, 1);
        changePassword("13800000024");
        assertEquals("newpass2", server.account("13800000024").password);
        // the next platform call goes with the user id and token the screen saved
        final io.cynoto.bean.AutoAuth[] answer = new io.cynoto.bean.AutoAuth[1];
        // queryUserInfo is called directly, outside any screen, and its callback puts
        // result.getObj() into the one-slot array that await polls.
        io.cynoto.api.PlatformApiMethodUtils.getInstance().queryUserInfo(
                SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_ID.getValue()),
                SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_TOKEN.getValue()), result -> answer[0] = result.getObj());
        await(() -> answer[0] != null);
        // A return code of "0" counts as success, and the return message becomes the failure text
        // if it is not.
        assertEquals(answer[0].getReturnMessage(), "0", answer[0].getReturnCode());
    }

    @Test
    public void inMixedModeThePlatformSessionOutlivesTheAppLoginForThePasswordAndTheProfile() throws Exception {
        // Type 2 is the mixed mode named by the test.
        RegisterTest.useApiType(server, 2);
        changePassword("13800000025");
        assertEquals("newpass2", server.account("13800000025").password);
        UpdateProfileActivity profile = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        // The nickname field is reached through the private field nickProfileInfoView by
        // reflection, not through an id lookup.
        ReflectionHelpers.<ProfileInfoView>getField(profile, "nickProfileInfoView").getEditText().setText("Mixed");
        ((ViewGroup) profile.findViewById(android.R.id.content)).findViewWithTag("修改个人资料_昵称").performClick();
        // The profile screen finishing marks the end of the update; only then is the nickname read
        // from the server account's profile.
        await(profile::isFinishing);
        assertEquals("Mixed", server.account("13800000025").profile.getString("nickname"));
    }

    @Test
    public void aWrongOldPasswordIsRefused() throws Exception {
        // certifyScreen logs in with the right password; only the certify step is given the wrong
        // one.
        CertifyOldPasswdActivity certify = certifyScreen("13800000023", "oldpass1");
        ((EditText) certify.findViewById(R.id.oldpasswd_edittext)).setText("wrongpass");
        certify.findViewById(R.id.certify_oldpasswd_Next).performClick();
        // Runs the main looper's pending work for 100 ms so that posted results reach the screen
        // before the toast is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(certify.getString(R.string.activity_certifyoldpasswd_certifyfaild), ShadowToast.getTextOfLatestToast());
        // No next screen, the certify screen still open and the stored password unchanged together
        // show the refusal changed nothing.
        assertNull(shadowOf(certify).getNextStartedActivity());
        assertFalse(certify.isFinishing());
        assertEquals("oldpass1", server.account("13800000023").password);
    }
}
