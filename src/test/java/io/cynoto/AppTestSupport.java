package io.cynoto;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioGroup;

import io.cynoto.download.DownloadService;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.loginregister.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app's tests share: waiting on the main looper, the login screen, Home, the screens they start and the gallery. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Runs the main looper, its clock 20 ms a step, until condition holds or steps run out (sleepMs of real time each); tells whether it holds. */
    public static boolean within(Callable<Boolean> condition, int steps, long sleepMs) throws Exception {
        for (int i = 0; i < steps; i++) {
            if (condition.call()) {
                return true; // called once on success: a condition may take what it checks
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(sleepMs);
        }
        return condition.call();
    }

    /** within, then asserts the condition. */
    public static void await(Callable<Boolean> condition, int steps, long sleepMs) throws Exception {
        assertTrue(within(condition, steps, sleepMs));
    }

    /** await with at most 500 steps of 10 ms. */
    public static void await(Callable<Boolean> condition) throws Exception {
        await(condition, 500, 10);
    }

    /** Waits for the next activity started from activity whose class (or, with no class, action) is cls, skipping others. */
    public static Intent started(final Activity activity, final String cls) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (cls.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static Intent started(Activity activity, Class<?> cls) throws Exception {
        return started(activity, cls.getName());
    }

    /** Drops the screens activity has started so far (Home opens some by itself). */
    public static void dropStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /**
     * Takes "gallery" (item 1) in the latest camera-or-gallery dialog of activity, checks it starts a pick and
     * answers it with picture at uri.
     */
    public static void pickFromGallery(Activity activity, String uri, byte[] picture) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse(uri);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /**
     * Logs phone in on the login screen (the server gets the account, password secret1, unless it has it) and
     * answers the Home intent the screen starts; DownloadService is bound for Home as Android binds it.
     */
    public static Intent login(AppServer server, String phone) throws Exception {
        AppServer.Account account = server.account(phone) != null ? server.account(phone)
                : server.addAccount(phone, "secret1", "Tester");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(account.password);
        login.findViewById(R.id.login_button).performClick();
        Intent home = started(login, HomeActivity.class);
        Intent download = new Intent(login, DownloadService.class);
        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(download,
                new ComponentName(login, DownloadService.class), service.onBind(download));
        return home;
    }

    /** Logs in and starts the Home screen the login opens, once its six tabs are there. */
    public static HomeActivity openHome(AppServer server, String phone) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, login(server, phone)).setup().get();
        final RadioGroup tabs = (RadioGroup) home.findViewById(R.id.main_radio_group);
        await(() -> tabs.getChildCount() == 6);
        return home;
    }
}
