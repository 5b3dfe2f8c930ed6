/*
 * Walks the registration paths under Robolectric against the shared AppServer, which records every
 * request and the codes it sends to each phone. The main path goes from the login screen's
 * register link to RegisterActivity, then through a confirm dialog to VerifyPhoneActivity, then to
 * CompleteProfileActivity and on to HomeActivity. Each screen is built from the intent the one
 * before it started, found by next(). useApiType switches the back end through the app's own
 * config initializer, and the @After method returns it to type 0. Further tests cover the older
 * step wizard, the step dots, binding a phone to an account from the wx_ preferences, and the
 * register screen's input rules.
 */
package io.cynoto.ui.activity.loginregister;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.RadioButton;

import io.cynoto.AppTestSupport;
import io.cynoto.TestCynoToApp;
import io.cynoto.bean.RegisterRadioGroup;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.initial.app.open.AppConfigInitialize;
import io.cynoto.api.PlatformApiMethodUtils;
import io.cynoto.third.viewbuilder.click.ActionType;
import io.cynoto.ui.view.ClickAction;
import io.cynoto.third.viewbuilder.click.ClickExecutorFactory;
import io.cynoto.ui.activity.BindPhoneActivity;
import io.cynoto.service.CynoToService;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static io.cynoto.AppTestSupport.within;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /** AppTestSupport.await with up to 1000 steps: the code timers here run 5 s and more. */
    private static void await(Callable<Boolean> condition) throws Exception {
        AppTestSupport.await(condition, 1000, 10);
    }

    private final AppServer server = TestCynoToApp.appServer;

    /** Sets AppConfig's api type as the app gets it: the config preference, read by the app's own initializer. */
    public static void useApiType(AppServer server, int type) throws Exception {
        // The value goes into the server's config and the app reads it back through its
        // initializer, so the app's own parsing of api_type is exercised instead of AppConfig
        // being set directly.
        server.config.put("api_type", type);
        // The app is pointed at this server before initialize runs, so the initializer reads this
        // config.
        AppServer.pointApp(RuntimeEnvironment.getApplication(), server);
        new AppConfigInitialize().initialize();
        // Fails at once if the initializer did not pick up the new type.
        assertEquals(type, Global.getAppConfig().getApiType());
    }

    @After
    public void backToTheAppApi() throws Exception {
        // @After runs after every test, failed ones included, so a test that switches to type 1 or
        // 2 cannot leave later tests on another back end.
        useApiType(server, 0);
    }

    private static Intent next(Activity from, Class<?> expected) throws Exception {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** From the login screen's register link to the verify screen, which asks the server for a code. */
    private VerifyPhoneActivity openVerify(String phone, String password) throws Exception {
        // Api type 0 checks the phone with /user/check_phone, and the other back ends pass their
        // own path.
        return openVerify(phone, password, "/user/check_phone");
    }

    private VerifyPhoneActivity openVerify(String phone, String password, String checkPath) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        // The register link carries the typed phone over, as the etPhoneNum check below shows.
        login.findViewById(R.id.login_register).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                next(login, RegisterActivity.class)).setup().get();
        assertEquals(phone, ((EditText) register.findViewById(R.id.etPhoneNum)).getText().toString());
        ((EditText) register.findViewById(R.id.etPasswod)).setText(password);
        register.findViewById(R.id.btRegiserNext).performClick();
        // Next first checks the phone with the server and then shows a confirm dialog, so waiting
        // for a showing dialog covers both steps.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.received("GET", checkPath));
        // Confirming the dialog is what starts the verify screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class,
                next(register, VerifyPhoneActivity.class)).setup().get();
        // The verify screen asks for a code as it opens. sentCodes is keyed by phone and fills
        // when the server sends one.
        await(() -> server.sentCodes.containsKey(phone));
        long sent = System.currentTimeMillis(); // the screen takes one click per 5 s of the device's real clock
        // 5100 ms leaves 100 ms of margin past the 5 s limit, so the next click on btVerifyNext
        // counts.
        await(() -> System.currentTimeMillis() - sent > 5100);
        return verify;
    }

    /** Registers phone with the code the server sent and opens the profile screen that follows. */
    private CompleteProfileActivity openComplete(String phone, String password) throws Exception {
        VerifyPhoneActivity verify = openVerify(phone, password);
        ((EditText) verify.findViewById(R.id.etVerifyNum)).setText(server.sentCodes.get(phone));
        verify.findViewById(R.id.btVerifyNext).performClick();
        return Robolectric.buildActivity(CompleteProfileActivity.class,
                next(verify, CompleteProfileActivity.class)).setup().get();
    }

    @Test
    public void aNewPhoneRegistersWithTheSentCodeCompletesTheProfileAndOpensHome() throws Exception {
        server.addAccount("13800000009", "inviter9", "inviter");
        final CompleteProfileActivity complete = openComplete("13900000001", "secret1");
        // The account already exists with the register screen's password, so registration happens
        // on the verify step, before the profile is filled.
        assertEquals("secret1", server.account("13900000001").password);
        final EditText nick = (EditText) complete.findViewById(R.id.etNickName);
        await(() -> nick.getText().toString().startsWith("user")); // the server's proposal
        nick.setText("newbie");
        ((EditText) complete.findViewById(R.id.etInviterPhone)).setText("13800000009");
        // getNextStartedService returns and removes one started service per call. This empty loop
        // therefore drains the queue, and afterwards only services started by the profile submit
        // remain.
        while (shadowOf(complete.getApplication()).getNextStartedService() != null) {
            // only the services started from here on count
        }
        // Kept so the wait below can tell a new dialog from the one shown earlier in the flow.
        Dialog before = ShadowDialog.getLatestDialog();
        complete.findViewById(R.id.btSetProfileOK).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        next(complete, HomeActivity.class);
        // The first service started after the drain must be CynoToService.
        Intent service = shadowOf(complete.getApplication()).getNextStartedService();
        assertEquals(CynoToService.class.getName(), service.getComponent().getClassName());
        AppServer.Account user = server.account("13900000001");
        assertEquals("newbie", user.profile.getString("nickname"));
        assertEquals("13800000009", user.profile.getString("inviter"));
        assertTrue(Global.isLogin());
        assertNotNull(Global.getSessionId()); // the app logged in as the new user (its calls may do so more than once)
        boolean loggedIn = false;
        // Scans every recorded request for a login that sends the new phone as uname and its
        // password as pwd. The |= keeps the result true once any request matches.
        for (AppServer.Request request : server.requests) {
            loggedIn |= request.path.equals("/user/login") && "13900000001".equals(request.query.get("uname"))
                    && "secret1".equals(request.query.get("pwd"));
        }
        assertTrue(loggedIn);
        assertEquals("13900000001", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PHONE.getValue()));
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndRegistersNobody() throws Exception {
        final VerifyPhoneActivity verify = openVerify("13900000002", "secret2");
        String code = server.sentCodes.get("13900000002");
        ((EditText) verify.findViewById(R.id.etVerifyNum)).setText(code.equals("111111") ? "222222" : "111111");
        verify.findViewById(R.id.btVerifyNext).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No account exists for the phone, so nothing is registered until a correct code is given.
        assertNull(server.account("13900000002"));
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertFalse(verify.isFinishing());
    }

    @Test
    public void aPickedAndCroppedPictureIsUploadedAsTheNewUsersLogo() throws Exception {
        final CompleteProfileActivity complete = openComplete("13900000003", "secret3");
        complete.findViewById(R.id.changeAvatorLayout).performClick();
        // Answers the picker with a content URI and three bytes, after which the app asks for a
        // crop of the picked picture.
        AppTestSupport.pickFromGallery(complete, "content://media/external/images/media/9", new byte[]{1, 2, 3});
        Intent crop = shadowOf(complete).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The app asks for a crop 200 wide, and the uploaded picture checked below must keep that
        // width.
        assertEquals(200, crop.getIntExtra("outputX", 0));
        // the cropper answers with the cropped bitmap in "data"
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(complete).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        final AppServer.Account user = server.account("13900000003");
        // Waits for both sides to agree: the server profile has a logo, and the app's user holds
        // the same URL. This shows the upload finished and the app stored the answer.
        await(() -> user.profile.has("logo") && Global.getUser() != null
                && user.profile.getString("logo").equals(Global.getUser().getLogo()));
        String logo = user.profile.getString("logo");
        assertTrue(logo, logo.startsWith(server.baseUrl() + "/upload/"));
        // The server keeps uploads by path, so the base URL is cut off the logo URL to find the
        // stored bytes.
        Bitmap uploaded = BitmapFactory.decodeByteArray(server.files.get(logo.substring(server.baseUrl().length())), 0,
                server.files.get(logo.substring(server.baseUrl().length())).length);
        assertEquals(200, uploaded.getWidth());
        int pixel = uploaded.getPixel(100, 100); // JPEG keeps the colour close
        // The red square must come back at its centre pixel (100, 100) with red above 200 and
        // green and blue below 60.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }

    @Test
    public void onThePlatformApiANewPhoneRegistersBySmsAndCompletesTheProfile() throws Exception {
        // On api type 1 the phone check goes to /v1/cli/auth/can_register and the code request
        // goes to /v1/cli/auth/register_sms.
        useApiType(server, 1);
        VerifyPhoneActivity verify = openVerify("13900000004", "secret4", "/v1/cli/auth/can_register");
        assertTrue(server.received("GET", "/v1/cli/auth/register_sms"));
        ((EditText) verify.findViewById(R.id.etVerifyNum)).setText(server.sentCodes.get("13900000004"));
        verify.findViewById(R.id.btVerifyNext).performClick();
        CompleteProfileActivity complete = Robolectric.buildActivity(CompleteProfileActivity.class,
                next(verify, CompleteProfileActivity.class)).setup().get();
        AppServer.Account user = server.account("13900000004");
        // On this back end the account also exists with its password as soon as the code is
        // verified.
        assertEquals("secret4", user.password);
        // The app stores the server's numeric user id as a string preference.
        assertEquals(String.valueOf(user.userId),
                SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_ID.getValue()));
        final EditText nick = (EditText) complete.findViewById(R.id.etNickName);
        await(() -> nick.getText().toString().startsWith("user"));
        nick.setText("platformer");
        complete.findViewById(R.id.btSetProfileOK).performClick();
        next(complete, HomeActivity.class);
        assertTrue(server.received("GET", "/v1/cli/auth/check_nick_name"));
        assertTrue(server.received("GET", "/v1/cli/auth/update_user_info"));
        assertEquals("platformer", user.profile.getString("nickname"));
        // Neither of the type 0 api's calls may be made on this back end.
        assertFalse(server.received("GET", "/user/check_phone"));
        assertFalse(server.received("GET", "/user/register"));
    }

    @Test
    public void aCallGoesToTheBackEndItsApiTypeNames() throws Exception {
        server.addAccount("13800000005", "secret5", "taken");
        // All three api types run the same check on a phone that is already taken, and only the
        // request path differs.
        for (int type : new int[]{0, 1, 2}) {
            useApiType(server, type);
            // Clearing the requests and resetting the toasts each round keeps one type's calls and
            // message from passing another type's checks.
            server.requests.clear();
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                    new Intent().putExtra("uname", "13800000005")).setup().get();
            ((EditText) register.findViewById(R.id.etPasswod)).setText("secret5");
            ShadowToast.reset();
            register.findViewById(R.id.btRegiserNext).performClick();
            await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
            // Type 0 alone uses /user/check_phone, while types 1 and 2 both use
            // /v1/cli/auth/can_register.
            assertEquals(type == 0, server.received("GET", "/user/check_phone"));
            assertEquals(type != 0, server.received("GET", "/v1/cli/auth/can_register"));
        }
    }

    @Test
    public void theOlderRegisterWizardStartedByClassNameRegistersSetsThePasswordAndOpensHome() throws Exception {
        // nothing in the app asks for the wizard's code before it: the test sends it with the app's own call
        PlatformApiMethodUtils.getInstance().getRegisterSms("13900000006", null, null, result -> { });
        await(() -> server.sentCodes.containsKey("13900000006"));
        // Starts the wizard the way a configured click action does: by naming the activity class
        // and passing number as its parameter string.
        ClickExecutorFactory.getClickExecutor(ActionType.ACTIVITY).click(new ClickAction(null, "activity",
                RegisterStepTwoActivity.class.getName(), "number=13900000006", null));
        // The executor starts the activity from the application context, so the intent is read
        // from the application's shadow rather than an activity's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RegisterStepTwoActivity two = Robolectric.buildActivity(RegisterStepTwoActivity.class, started).setup().get();
        String code = server.sentCodes.get("13900000006");
        // The wizard takes a four-digit code, one digit per box.
        int[] boxes = {R.id.vcodeOne, R.id.vcodeTwo, R.id.vcodeThree, R.id.vcodeFour};
        // a wrong code: the server's message shows and the wait dialog closes
        String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1, 4);
        for (int i = 0; i < 4; i++) {
            ((EditText) two.findViewById(boxes[i])).setText(wrong.substring(i, i + 1));
        }
        ShadowToast.reset();
        two.findViewById(R.id.register_step_next).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Checks that the wait dialog closes after the failure, before the correct code is typed
        // into the same boxes.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        for (int i = 0; i < 4; i++) {
            ((EditText) two.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        two.findViewById(R.id.register_step_next).performClick();
        RegisterStepThreeActivity three = Robolectric.buildActivity(RegisterStepThreeActivity.class,
                next(two, RegisterStepThreeActivity.class)).setup().get();
        ((EditText) three.findViewById(R.id.password)).setText("wizard6");
        three.findViewById(R.id.register_step_next).performClick();
        RegisterStepFourActivity four = Robolectric.buildActivity(RegisterStepFourActivity.class,
                next(three, RegisterStepFourActivity.class)).setup().get();
        AppServer.Account user = server.account("13900000006");
        // The password is set on step three, before step four is shown.
        assertEquals("wizard6", user.password);
        four.findViewById(R.id.register_step_next).performClick();
        next(four, HomeActivity.class);
        assertTrue(Global.isLogin());
        assertEquals(user.sessionId, Global.getSessionId());
        // The wizard also keeps the chosen password in preferences.
        assertEquals("wizard6", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PWD.getValue()));
    }

    @Test
    public void theStepDotsKeepOneDotPerStepWithOnlyTheCurrentOneCheckedAsTheFlowAdvances() throws Exception {
        RegisterRadioGroup dots = new RegisterRadioGroup(RuntimeEnvironment.getApplication());
        // Called twice with four steps: the dot count must stay at four rather than grow with each
        // call, and only STEP_TWO may stay checked.
        dots.setCheckdPage(4, RegisterRadioGroup.STEP_ONE);
        dots.setCheckdPage(4, RegisterRadioGroup.STEP_TWO);
        assertEquals(4, dots.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(i == RegisterRadioGroup.STEP_TWO, ((RadioButton) dots.getChildAt(i)).isChecked());
        }
    }

    @Test
    public void aWeChatUserBindsAPhoneWithTheSentCodeAndCompletesTheProfile() throws Exception {
        // what the WeChat login keeps of its user
        SharedPreferencesUtils.setKeyValue("wx_open_id", "wx-open-7");
        SharedPreferencesUtils.setKeyValue("wx_union_id", "wx-union-7");
        SharedPreferencesUtils.setKeyValue("wx_nick_name", "weixin7");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.input_phone)).setText("1390000000");
        bind.findViewById(R.id.continue_btn).performClick();
        assertEquals(bind.getString(R.string.login_input_correct_phone), ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.input_phone)).setText(" 13900000007 ");
        bind.findViewById(R.id.continue_btn).performClick();
        // Confirming the dialog opens the verify screen and closes the bind screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Intent verifyIntent = next(bind, VerifyPhoneActivity.class);
        // IS_FROM_WXBIND is carried from the bind screen to the verify screen, and on to the
        // profile screen.
        assertTrue(verifyIntent.getBooleanExtra(VerifyPhoneActivity.IS_FROM_WXBIND, false));
        assertTrue(bind.isFinishing());
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, verifyIntent).setup().get();
        await(() -> server.sentCodes.containsKey("13900000007"));
        long sent = System.currentTimeMillis();
        // The same 5 s limit between clicks applies on the verify screen here.
        await(() -> System.currentTimeMillis() - sent > 5100);
        ((EditText) verify.findViewById(R.id.etVerifyNum)).setText(server.sentCodes.get("13900000007"));
        verify.findViewById(R.id.btVerifyNext).performClick();
        Intent complete = next(verify, CompleteProfileActivity.class);
        assertTrue(complete.getBooleanExtra(VerifyPhoneActivity.IS_FROM_WXBIND, false));
        AppServer.Account user = server.account("13900000007");
        // The new account takes its nickname from the wx_nick_name preference set above.
        assertEquals("weixin7", user.profile.getString("nickname"));
        // wxBinds maps the phone to the open id the app sent.
        assertEquals("wx-open-7", server.wxBinds.get("13900000007"));
        assertEquals(user.sessionId, Global.getSessionId());
        // No password was typed in this flow, so the app stores whatever password the server
        // account holds.
        assertEquals(user.password, SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PWD.getValue()));
        assertTrue(Global.isLogin());
    }

    @Test
    public void registerSendsOnlyAnElevenDigitMobileAndASixToTwentyCharacterPassword() throws Exception {
        String badPhone = RuntimeEnvironment.getApplication().getString(R.string.login_input_correct_phone);
        String badPassword = RuntimeEnvironment.getApplication().getString(R.string.login_msg_password_format_not_correct);
        String empty = RuntimeEnvironment.getApplication().getString(R.string.login_user_passwd_null);
        // Each case is a phone, a password and the expected toast, and null means the input is
        // valid and the phone check must be sent. Ten digits, twelve digits, a leading 2 and a
        // letter fail the phone rule. Passwords of 5 and 21 characters fail the password rule,
        // empty fields get the empty-input message, and 6 and 20 characters pass.
        String[][] cases = {{"1380000000", "secret1", badPhone}, {"138000000012", "secret1", badPhone},
                {"23800000001", "secret1", badPhone}, {"1380000000a", "secret1", badPhone},
                {"13800000001", "12345", badPassword}, {"13800000001", "123456789012345678901", badPassword},
                {"13800000001", "", empty}, {"", "secret1", empty},
                {"13800000001", "123456", null}, {"13800000002", "12345678901234567890", null}};
        for (String[] c : cases) {
            server.requests.clear();
            ShadowToast.reset();
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("type", 1))
                    .setup().get();
            ((EditText) register.findViewById(R.id.etPhoneNum)).setText(c[0]);
            ((EditText) register.findViewById(R.id.etPasswod)).setText(c[1]);
            register.findViewById(R.id.btRegiserNext).performClick();
            if (c[2] == null) {
                // Valid cases must reach the server within 1000 steps, and the failure message
                // names the password.
                assertTrue(c[1], within(() -> server.received("GET", "/user/check_phone"), 1000, 10));
                // requests was cleared before this case, so the first recorded request is the
                // phone check, carrying exactly the typed phone.
                assertEquals(c[0], server.requests.get(0).query.get("phone"));
            } else {
                // Runs the main looper for 200 ms so any pending toast or request is posted before
                // the checks.
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
                assertFalse(server.received("GET", "/user/check_phone"));
            }
        }
    }
}
