/*
 * Walks the app's screens the way a device would start them, using a queue of intents seeded with
 * the manifest's launch intent. Each intent that resolves to one of the app's own activities is
 * built with Robolectric. The main looper is then advanced until that screen starts another
 * activity or 10 s of looper time pass, and the screen is saved as a PNG. Every intent the screen
 * started is added to the queue in order. The run stops after MAX_SCREENS screens or when the
 * queue is empty. The app's same-process services are bound before the first screen, and the run
 * ends by checking the video SDK's init flag and, without a phone, that the walk stopped on the
 * login screen.
 */
package io.cynoto;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.lanvezo.app.view.VideoViewShell;

import io.cynoto.ui.activity.loginregister.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import zentaria.hi.wifi.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the program with Robolectric as the host. TestCynoToApp has started the
 * stand-in servers and pointed the app at them; this adds the account -Dphone / -Dpassword to the
 * app's server, launches the manifest's launcher activity, follows each activity the program starts,
 * logs in on the login screen (without -Dphone it stops there) and saves each screen as
 * target/start/NN-Activity.png.
 *   mvn -B test -Dtest=StartRunner -Dphone=13800000000 -Dpassword=secret
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    /**
     * Caps the screens that are built and saved. Intents outside the app do not count toward it,
     * so file numbers run from 01 up to 10.
     */
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        // Both properties default to empty. With an empty phone no account is added, the fields
        // are left as the app fills them and the walk stops at the login screen.
        String phone = System.getProperty("phone", "");
        String password = System.getProperty("password", "");
        if (!phone.isEmpty()) {
            // The account's display name is the phone number itself.
            TestCynoToApp.appServer.addAccount(phone, password, phone);
        }
        // Falls back to the working directory when basedir is not set.
        File dir = new File(System.getProperty("basedir", "."), "target/start");
        dir.mkdirs();
        // Clears earlier shots so a shorter run leaves no numbered files behind from a longer one.
        for (File old : dir.listFiles()) {
            old.delete();
        }

        Application app = RuntimeEnvironment.getApplication();
        // Done before launch, so a bind made by the first screen already finds its service.
        bindServicesOfTheAppsProcess(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest has no launcher activity", launch);
        Deque<Intent> intents = new ArrayDeque<Intent>();
        intents.add(launch);
        Activity last = null;
        // n is the number of the screen about to be saved. It advances only for activities of the
        // app because of the decrement below.
        for (int n = 1; n <= MAX_SCREENS && !intents.isEmpty(); n++) {
            Intent intent = intents.poll();
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            // A null result means nothing handles the intent. An activity of another package, such
            // as a browser, is logged and skipped, and n is stepped back so no screen number is
            // used up.
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                System.out.println("start: not an activity of the app: " + intent);
                n--;
                continue;
            }
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume, so its layout and timers
            // exist before the looper runs.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            last = activity;
            boolean login = activity instanceof LoginActivity;
            // For example, the third screen, a HomeActivity, is saved as "03-HomeActivity.png".
            File shot = new File(dir, String.format("%02d-%s.png", n, type.getSimpleName()));
            Intent next = null;
            // Up to 10 s on the Robolectric clock (the app's timers) while the servers answer.
            for (int i = 0; i < 500 && next == null; i++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
                // On step 25 the looper has run 26 steps, which is 520 ms. The login shot is taken
                // after the fields are filled, so it shows what is about to be submitted, and only
                // then is the button clicked.
                if (login && i == 25) {
                    if (!phone.isEmpty()) {
                        ((EditText) activity.findViewById(R.id.login_phone)).setText(phone);
                        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
                    }
                    screenshot(activity, shot);
                    if (phone.isEmpty()) {
                        // Leaves next null, so nothing is queued after the login screen and the
                        // outer loop ends.
                        break;
                    }
                    activity.findViewById(R.id.login_button).performClick();
                }
                // Takes only the first started intent; a non-null value ends the wait. Any others
                // are drained after the shot.
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Non-login screens are saved here, either after they start something or after the 10
            // s run out. A login screen that started something before step 25 is saved here too.
            if (!shot.exists()) {
                screenshot(activity, shot);
            }
            // A submitted login that started nothing within 10 s fails the run, with the latest
            // toast as the reason.
            if (login && !phone.isEmpty() && next == null) {
                throw new AssertionError("login failed: " + ShadowToast.getTextOfLatestToast());
            }
            // Queues the rest of what this screen started, behind any intents already waiting.
            while (next != null) {
                intents.add(next);
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
        assertTrue("the video SDK's init did not complete", VideoViewShell.IsInitializedComplete());
        if (phone.isEmpty()) {
            // Without a phone the walk must have stopped on the login screen.
            assertEquals(LoginActivity.class, last.getClass());
        }
    }

    /**
     * As Android does when the app binds a service of its own process: the service is created and
     * its onBind binder handed to the connection (a service in another process is not in this JVM).
     */
    private static void bindServicesOfTheAppsProcess(Application app) throws Exception {
        // Without GET_SERVICES the package info's services array is not filled.
        PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo info : pkg.services) {
            // A service with no process name, or with the package's name as its process, runs in
            // the app's process; any other process is skipped.
            if (info.processName != null && !info.processName.equals(app.getPackageName())) {
                continue;
            }
            Intent bind = new Intent().setClassName(app, info.name);
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), bind)
                    .create().get();
            // Registers the service's onBind binder for this exact intent, so a bindService call
            // with a matching intent hands its connection that binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, info.name), service.onBind(bind));
        }
    }

    /** Draws the screen's decor view into a bitmap and saves it as PNG. */
    private static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view can still be unmeasured when the shot is taken. It is then measured and
        // laid out at the display's full width and height, so the bitmap below does not get a zero
        // size.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels reach the bitmap because the class runs in Robolectric's NATIVE graphics
        // mode.
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // The stream is closed even when compress throws.
            out.close();
        }
        System.out.println("start: " + activity.getClass().getName() + " -> " + file.getPath());
    }
}
