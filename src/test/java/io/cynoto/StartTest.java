/*
 * Checks where the splash screen goes next. With no saved login it starts the login screen. When
 * saved preferences hold the phone, the password and the logged-in flag for an account the app's
 * server knows, it starts Home instead. Both tests build LoadingActivity and advance the main
 * looper in 20 ms steps until the splash starts its first activity.
 */
package io.cynoto;

import android.app.Activity;
import android.content.Intent;

import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.LoadingActivity;
import io.cynoto.ui.activity.loginregister.LoginActivity;
import io.cynoto.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theSplashOpensTheLoginScreenWhenNobodyIsLoggedIn() throws Exception {
        // Makes sure Robolectric created the test application, whose onCreate starts the servers,
        // sets up Wi-Fi and points the app at them.
        assertTrue(RuntimeEnvironment.getApplication() instanceof TestCynoToApp);
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void theSplashOpensHomeWhenTheUserIsLoggedIn() throws Exception {
        // As a login leaves it (CommonActivity.afterLogin), with the account on the app's server.
        TestCynoToApp.appServer.addAccount("13800000009", "secret", "tester");
        // The phone and password must match the account added above, and IS_LOGIN must be true,
        // for the splash to take the logged-in path.
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PHONE.getValue(), "13800000009");
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PWD.getValue(), "secret");
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.IS_LOGIN.getValue(), true);
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /** The next activity started, waiting up to 10 s on the Robolectric clock (the splash's delay). */
    private static Intent nextStarted(Activity activity) throws Exception {
        Intent next = null;
        // 500 steps of 20 ms cover 10 s of looper time, with 10 ms of real sleep per step for
        // server threads. If nothing is started in that time the method returns null.
        for (int i = 0; i < 500 && next == null; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            // Returns only the first activity the splash started.
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}
