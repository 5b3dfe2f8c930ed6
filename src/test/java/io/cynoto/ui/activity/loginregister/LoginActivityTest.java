/*
 * Drives the login screen end to end under Robolectric against the AppServer shared through
 * TestCynoToApp. Each test reaches LoginActivity through the intent the splash activity starts, so
 * the screen gets the same extras it would get in the app. loginWith then types into its fields
 * and clicks its button. The tests poll with await for the next started activity, the latest toast
 * or a request the server recorded, and then check the login state kept in Global and in the
 * shared preferences.
 */
package io.cynoto.ui.activity.loginregister;

import android.content.Intent;
import android.widget.EditText;

import io.cynoto.TestCynoToApp;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.LoadingActivity;
import io.cynoto.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import appserver.AppServer;
import zentaria.hi.wifi.R;

import static io.cynoto.AppTestSupport.await;
import static io.cynoto.AppTestSupport.within;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Shared through the test application rather than made per test, so each test here uses its
     * own phone number.
     */
    private final AppServer server = TestCynoToApp.appServer;

    /** Opens LoginActivity as the splash opens it, fills the real fields and clicks the real button. */
    private LoginActivity loginWith(String phone, String password) throws Exception {
        final LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        final Intent[] opened = new Intent[1];
        // The splash starts LoginActivity asynchronously, so the started intent is polled for. The
        // lambda stores it in a one-element array because a lambda cannot assign a local variable.
        await(() -> (opened[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), opened[0].getComponent().getClassName());
        // Building from the captured intent rather than a bare one keeps whatever extras the
        // splash put on it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened[0]).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // The click only starts the login, so callers must wait for its outcome themselves.
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void aKnownPhoneAndPasswordLogInStoreTheUserAndOpenHome() throws Exception {
        server.addAccount("13800000001", "secret1", "tester");
        final LoginActivity login = loginWith("13800000001", "secret1");
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(Global.isLogin());
        assertEquals("13800000001", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PHONE.getValue()));
        // The session id the app keeps must be the one the server issued for this account, not
        // just any value.
        assertEquals(server.account("13800000001").sessionId, Global.getSessionId());
        // isFinishing shows that the login screen closed itself after opening home.
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        server.addAccount("13800000002", "secret2", "tester");
        final LoginActivity login = loginWith("13800000002", "wrong");
        // The text comes from the server's reply, so the request must have been made, as the
        // checks below confirm.
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("GET", "/user/login"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(Global.isLogin());
    }

    @Test
    public void anEmptyPasswordShowsTheAppsMessageAndSendsNothing() throws Exception {
        final LoginActivity login = loginWith("13800000003", "");
        // within gives the request 50 polling steps to appear and returns false if it never does,
        // so an empty password is rejected before any network call.
        assertFalse(within(() -> server.received("GET", "/user/login"), 50, 10));
        assertEquals(login.getString(R.string.login_user_passwd_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
