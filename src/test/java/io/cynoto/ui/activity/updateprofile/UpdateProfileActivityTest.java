/*
 * Drives the profile editor end to end against the in-process AppServer. Each test logs in, opens
 * the user tab of HomeActivity and clicks the edit entry to capture the Intent for
 * UpdateProfileActivity. It then builds that activity with Robolectric and works on its private
 * ProfileInfoView fields through reflection. Results are checked on the server's stored account,
 * the server's request log and the Global user, and a second activity built from the same Intent
 * shows that saved values come back. Asynchronous work is waited for with the polling await helper
 * rather than fixed sleeps.
 */
package io.cynoto.ui.activity.updateprofile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.cynoto.AppTestSupport;
import io.cynoto.TestCynoToApp;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.view.profileview.ProfileInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing the profile from the user centre: saved on the server and shown again on reopening. */
@RunWith(RobolectricTestRunner.class)
public class UpdateProfileActivityTest {
    /**
     * The one AppServer held by the test application; its accounts and request log are what the
     * assertions read.
     */
    private final AppServer server = TestCynoToApp.appServer;

    private static void await(Callable<Boolean> condition) throws Exception {
        // Every wait in this class goes through AppTestSupport.await with the same arguments, 1000
        // and 20, so no wait can block without end on a stalled request.
        AppTestSupport.await(condition, 1000, 20);
    }

    /** Logs in, opens home, the user tab, and clicks the user centre's edit-profile entry. */
    private Intent openFromUserCentre() throws Exception {
        // Account 13800000011 is the one later read back with server.account, so the profile
        // assertions refer to this login.
        final HomeActivity home = AppTestSupport.openHome(server, "13800000011");
        final RadioGroup tabs = (RadioGroup) home.findViewById(R.id.main_radio_group);
        // The third child of the radio group is taken as the user tab, so this index must follow
        // the tab order of the layout.
        final RadioButton user = (RadioButton) tabs.getChildAt(2);
        // The fragment is looked up before the click so the lambda below can check its visibility.
        final Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.user_fragment);
        user.performClick();
        // The wait also covers GET /user/profile, so the fragment has asked for the profile before
        // the edit entry is clicked.
        await(() -> fragment.isVisible() && server.received("GET", "/user/profile"));
        // Starts queued during login and home start are dropped first, so the next started
        // activity read below is the one this click starts.
        AppTestSupport.dropStarted(home);
        fragment.getView().findViewById(R.id.personinfo_modify_linearlayout).performClick();
        // The Intent is only captured, not launched; callers build the activity from it, which
        // lets one test build the editor twice.
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(UpdateProfileActivity.class.getName(), edit.getComponent().getClassName());
        return edit;
    }

    /**
     * Reads a private field by its name; a renamed field fails here at run time with a reflection
     * error, not at compile time.
     */
    private static ProfileInfoView field(UpdateProfileActivity activity, String name) {
        return ReflectionHelpers.getField(activity, name);
    }

    @Test
    public void nicknameGenderAndBirthdayAreSavedOnTheServerAndShownAgain() throws Exception {
        Intent edit = openFromUserCentre();
        // setup() runs the activity through create, start and resume, so its views exist before
        // they are edited.
        final UpdateProfileActivity first = Robolectric.buildActivity(UpdateProfileActivity.class, edit).setup().get();
        field(first, "nickProfileInfoView").getEditText().setText("NewNick");
        // The sex content opens an AlertDialog list; item 0 is chosen, and the checks below expect
        // it stored as sex 1 and shown with the male string.
        field(first, "sexInfoView").getContentText().performClick();
        AlertDialog sexDialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sexDialog).clickOnItem(0);
        field(first, "birthInfoView").getContentText().performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 here is May, which is why the field is expected to
        // read 1990-05-17.
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date callback post its text before the field is read.
        ShadowLooper.idleMainLooper();
        assertEquals("1990-05-17", field(first, "birthInfoView").getContentText().getText().toString());
        ((android.view.ViewGroup) first.findViewById(android.R.id.content)).findViewWithTag("修改个人资料_昵称").performClick();
        // The save control is found by its view tag, not an id, so the tag text must match the one
        // the activity sets. The activity finishes only after saving, so waiting for isFinishing
        // puts the server checks after the update.
        await(first::isFinishing);
        assertEquals(first.getString(R.string.activity_updateprofile_update_success), ShadowToast.getTextOfLatestToast());
        AppServer.Account account = server.account("13800000011");
        assertEquals("NewNick", account.profile.getString("nickname"));
        assertEquals(1, account.profile.getInt("sex"));
        assertEquals("1990-05-17", account.profile.getString("birthday"));

        // The editor is rebuilt only once the Global user carries the new nickname, because the
        // reopened screen is expected to fill its fields from that user.
        await(() -> "NewNick".equals(io.cynoto.global.Global.getUser().getNickname()));
        UpdateProfileActivity again = Robolectric.buildActivity(UpdateProfileActivity.class, edit).setup().get();
        assertEquals("NewNick", field(again, "nickProfileInfoView").getEditText().getText().toString());
        assertEquals(again.getString(R.string.activity_updateprofile_sex_male),
                field(again, "sexInfoView").getContentText().getText().toString());
        assertEquals("1990-05-17", field(again, "birthInfoView").getContentText().getText().toString());
    }

    @Test
    public void aPickedAndCroppedPictureBecomesTheAvatarOnTheServer() throws Exception {
        Intent edit = openFromUserCentre();
        final UpdateProfileActivity activity = Robolectric.buildActivity(UpdateProfileActivity.class, edit).setup().get();
        AvatorView avator = ReflectionHelpers.getField(activity, "avatorView");
        // Clicking the avatar container starts the picture choice that pickFromGallery then
        // answers with the content URI and these bytes.
        avator.getContainerView().performClick();
        // the gallery answers with a picture
        byte[] picture = new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, 13, 10, 1, 2, 3};
        AppTestSupport.pickFromGallery(activity, "content://media/external/images/media/7", picture);
        // The pick must be followed by a crop request with the camera crop action.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // the cropper writes to the file it was given and answers without a bitmap
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        final AppServer.Account account = server.account("13800000011");
        // Both the server's logo and the Global user's logo must exist and agree, so the upload
        // and the local user update have both finished.
        await(() -> account.profile.has("logo") && io.cynoto.global.Global.getUser() != null
                && account.profile.getString("logo").equals(io.cynoto.global.Global.getUser().getLogo()));
        String logo = account.profile.getString("logo");
        // The logo is a URL under the server's /upload/ path. The file stored under that path,
        // with the base URL cut off, must equal the picked bytes, which shows the crop step passed
        // the picture on unchanged.
        assertTrue(logo, logo.startsWith(server.baseUrl() + "/upload/"));
        assertTrue(Arrays.equals(picture, server.files.get(logo.substring(server.baseUrl().length()))));
    }

    @Test
    public void anEmptyNicknameIsRefusedAndNothingIsSent() throws Exception {
        Intent edit = openFromUserCentre();
        UpdateProfileActivity activity = Robolectric.buildActivity(UpdateProfileActivity.class, edit).setup().get();
        // The nickname is two spaces, so the check must trim before it tests for emptiness.
        field(activity, "nickProfileInfoView").getEditText().setText("  ");
        ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).findViewWithTag("修改个人资料_昵称").performClick();
        // The looper is only idled 200 ms, since apart from the toast nothing is expected to
        // change.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        // No POST /user/update_profile appears in the log at all, so the nickname is refused
        // before any network call, and the screen stays open.
        assertFalse(server.received("POST", "/user/update_profile"));
        assertFalse(activity.isFinishing());
    }
}
