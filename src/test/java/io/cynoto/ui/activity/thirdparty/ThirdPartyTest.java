/*
 * Checks the entry points other apps use: the WeChat callback screen, OAuth2Activity and
 * WiFiAuthActivity asking for a token on a client's behalf, home opened from another app handing
 * over to OpenAuthActivity, and payments started from the web page's JavaScript API. Most tests
 * first log in through LoginActivity in the mixed api type. They then register the client and its
 * scopes on the server, and read the issued token back from server.accessTokens. OAuth2Activity
 * calls System.exit after answering, so those tests run inside withoutExit. withoutExit installs a
 * SecurityManager that refuses exit from then on until allowExit runs after the class.
 */
package io.cynoto.ui.activity.thirdparty;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.cynoto.TestCynoToApp;
import io.cynoto.download.DownloadService;
import io.cynoto.global.Global;
import io.cynoto.hybrid.JavascriptApi;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.loginregister.LoginActivity;
import io.cynoto.ui.activity.open.OpenAuthActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.utils.net.NetCheck;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import zentaria.hi.wifi.R;
import zentaria.hi.wifi.wxapi.WXEntryActivity;

import static io.cynoto.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs other apps start: WeChat's callback, OAuth for other apps, the open auto-auth, and payment. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {
    /**
     * Shared server; tests register OAuth clients on it and read the tokens it issues.
     */
    private final AppServer server = TestCynoToApp.appServer;
    /**
     * Application shadow whose queue of started intents startedFor drains.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /** Logs in with the partner platform's account (mixed environment, which keeps the user id and token). */
    private AppServer.Account login() throws Exception {
        // Set before logging in, so the login keeps the user id and token that the token requests
        // need.
        Global.getAppConfig().setApiType(Global.API_TYPE_MIX);
        AppServer.Account account = server.addAccount("13800000025", "secret25", "Tester");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000025");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret25");
        // The login starts the next screen; it is awaited and then taken off the login's queue.
        login.findViewById(R.id.login_button).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(login).getNextStartedActivity();
        return account;
    }

    /** OAuth2Activity as another app opens it; it ends the process after answering, which the test stops. */
    private void authorise(String clientId) throws Exception {
        // The intent as another app sends it: the client id, and the package and activity that
        // receive the answer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAuth2Activity.class)
                .putExtra("client_id", clientId).putExtra("client_package", "com.other.app")
                .putExtra("client_activity", "com.other.app.AuthResultActivity");
        Robolectric.buildActivity(OAuth2Activity.class, intent).setup();
    }

    /** From the first withoutExit until the class ends: OAuth2Activity calls System.exit once the token is handed over. */
    private static volatile boolean refuseExit;

    @AfterClass
    public static void allowExit() {
        // Lets exit pass again once the class is done.
        refuseExit = false;
    }

    /** Runs body with System.exit refused, and keeps it refused for the rest of the class (a late callback may exit). */
    @SuppressWarnings("removal")
    private static void withoutExit(Callable<Void> body) throws Exception {
        // The SecurityManager is installed only once; its empty checkPermission permits
        // everything, so only exit is ever refused.
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    if (refuseExit) {
                        throw new SecurityException("exit refused in the test");
                    }
                }
            });
        }
        // Set before body runs and not cleared afterwards, because a callback after body returns
        // may still call exit.
        refuseExit = true;
        body.call();
    }

    private Intent startedFor(String className) {
        // Takes intents off the application's queue until one targets className and returns it, or
        // returns null when the queue is empty; intents taken before the match are lost.
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(className)) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void anotherAppGetsTheUsersTokenForItsScope() throws Exception {
        final AppServer.Account account = login();
        // client-1 holds the wifi_connect scope.
        server.oauthClients.put("client-1", Collections.singleton("wifi_connect"));
        final Intent[] answer = new Intent[1];
        withoutExit(() -> {
            authorise("client-1");
            // The condition keeps the first match in answer[0], because later polls find the queue
            // already drained.
            await(() -> (answer[0] = answer[0] != null ? answer[0] : startedFor("com.other.app.AuthResultActivity")) != null);
            return null;
        });
        assertEquals("com.other.app", answer[0].getComponent().getPackageName());
        // The access_token in the answer keys the server's record of what it issued.
        JSONObject issued = server.accessTokens.get(answer[0].getStringExtra("access_token"));
        assertEquals("client-1", issued.getString("client_id"));
        assertEquals(account.userId, issued.getInt("user_id"));
        assertEquals("wifi_connect", issued.getString("scope"));
        assertEquals(issued.getString("open_id"), answer[0].getStringExtra("open_id"));
        // The answer carries expires_in 7200.
        assertEquals(7200, answer[0].getIntExtra("expires_in", 0));
    }

    @Test
    public void anAppWithoutTheScopeOrUnknownGetsNoToken() throws Exception {
        login();
        // client-2 holds only user_info, not wifi_connect.
        server.oauthClients.put("client-2", Collections.singleton("user_info"));
        withoutExit(() -> {
            authorise("client-2");
            // Waits until the token request has reached the server, so the refusal comes from the
            // server.
            await(() -> server.received("POST", "/v1/cli/open_oauth2/auto_access_token"));
            // client-unknown is never registered on the server.
            authorise("client-unknown");
            // Idling, a real sleep for background work, then idling again gives any late answer
            // time to arrive before checking that none came.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Thread.sleep(500);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return null;
        });
        assertEquals(null, startedFor("com.other.app.AuthResultActivity"));
        assertTrue(server.accessTokens.isEmpty());
    }

    @Test
    public void wifiAuthAsksTheTokenForTheClient() throws Exception {
        final AppServer.Account account = login();
        server.oauthClients.put("client-3", Collections.singleton("wifi_connect"));
        // WiFiAuthActivity is given only the client id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WiFiAuthActivity.class).putExtra("client_id", "client-3");
        Robolectric.buildActivity(WiFiAuthActivity.class, intent).setup();
        // One token is issued, for this client and the logged-in user.
        await(() -> server.accessTokens.size() == 1);
        JSONObject issued = server.accessTokens.values().iterator().next();
        assertEquals("client-3", issued.getString("client_id"));
        assertEquals(account.userId, issued.getInt("user_id"));
    }

    @Test
    public void homeOpenedFromAnotherAppAutoAuthorisesWithTheSignedRequest() throws Exception {
        AppServer.Account account = login();
        server.oauthClients.put("YOUR_CLIENT_ID", Collections.singleton("wifi_connect"));
        // A global flag, so it is reset in finally even if an assertion fails.
        Global.setFromOtherApp(true);
        try {
            Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
            Intent download = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class);
            // A real DownloadService is created and its binder is registered for its intent, so a
            // bind to it from home gets that binder.
            DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
            app.setComponentNameAndServiceForBindServiceForIntent(download,
                    new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.onBind(download));
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            Intent open = null;
            // Scans home's started intents until one targets OpenAuthActivity; the others are
            // skipped.
            for (Intent i; open == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                open = i.getComponent().getClassName().equals(OpenAuthActivity.class.getName()) ? i : null;
            }
            // Opened from another app, home finishes itself after starting the auto-auth.
            assertTrue(activity.isFinishing());
            Robolectric.buildActivity(OpenAuthActivity.class, open).setup();
            // Only a request whose sign the server accepts gets a token, so one token proves the
            // request was signed.
            await(() -> server.accessTokens.size() == 1); // the server checked the request's sign
            assertEquals(account.userId, server.accessTokens.values().iterator().next().getInt("user_id"));
        } finally {
            Global.setFromOtherApp(false);
        }
    }

    @Test
    public void weChatsAnswerClosesItsCallbackScreen() throws Exception {
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(BaseResp.EXTRA_ERR_CODE, -2);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // With an answer the screen closes at once; opened with a plain intent it stays open.
        assertTrue(entry.isFinishing());
        WXEntryActivity opened = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)).setup().get();
        assertFalse(opened.isFinishing());
    }

    @Test
    public void aPaymentFromTheWebPageEndsUnpaid() throws Exception {
        login();
        NetCheck.getInstance().setAdmitNet(true); // the portal has let the device online
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                        .putExtra("url", server.baseUrl() + "/pay")).setup().get();
        // jsApi is a private field, read by reflection to call the page's JavaScript methods
        // directly.
        JavascriptApi js = ReflectionHelpers.getField(web, "jsApi");
        String order = new JSONObject().put("appid", "wx123").put("partnerid", "p1").put("prepayid", "pp1")
                .put("noncestr", "n").put("timestamp", "1").put("package", "Sign=WXPay").put("sign", "s").toString();
        // The WeChat order ends in a DialogADView while no request is recorded in
        // WXAPIFactory.sSentReqs.
        js.startWeixin(order);
        await(() -> ShadowDialog.getLatestDialog() instanceof DialogADView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(WXAPIFactory.sSentReqs.isEmpty());
        // The Alipay order string reaches PayTask unchanged.
        js.startAlipay("partner=1&out_trade_no=42");
        await(() -> "partner=1&out_trade_no=42".equals(PayTask.sLastOrderInfo));
    }

    @Test
    public void aPaymentOnAWifiNotYetLetOnlineRunsTheNetCheckFirstAndEndsUnpaid() throws Exception {
        login();
        NetCheck.getInstance().setAdmitNet(false); // on Wi-Fi, not yet let online (the singleton outlives a test)
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                        .putExtra("url", server.baseUrl() + "/pay")).setup().get();
        JavascriptApi js = ReflectionHelpers.getField(web, "jsApi");
        String order = new JSONObject().put("appid", "wx123").put("partnerid", "p1").put("prepayid", "pp1")
                .put("noncestr", "n").put("timestamp", "1").put("package", "Sign=WXPay").put("sign", "s").toString();
        js.startWeixin(order);
        // the net check on the check link ends the pay progress and starts the payment: WeChat is not installed
        await(() -> ShadowDialog.getLatestDialog() instanceof DialogADView);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The static pay progress layout is hidden once the net check has run.
        assertEquals(android.view.View.GONE, WebviewActivity.payLoadingLayout.getVisibility());
        assertTrue(WXAPIFactory.sSentReqs.isEmpty());
    }
}
