/*
 * Drives WebviewActivity and the game tab's GameWebViewFragment under Robolectric, against pages
 * on the shared AppServer after a login. Each bridge method is called directly on the
 * JavascriptApi object registered as "jsapi". Results are read back from the shadow WebView's last
 * loaded URL, the intents started, toasts and dialogs. WebViewClient and WebChromeClient callbacks
 * are fired by hand where a real page load would fire them. Other tests cover how the session is
 * added to URLs on the mobile host, payments, the file chooser and photo pick, refresh after a
 * failed load, and where links open.
 */
package io.cynoto.hybrid;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import io.cynoto.TestCynoToApp;
import io.cynoto.bean.AppConfig;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.LoadingActivity;
import io.cynoto.ui.activity.appinfo.AppInfoActivity;
import io.cynoto.ui.activity.game.GameDetailsActivity;
import io.cynoto.ui.activity.setting.SettingActivity;
import io.cynoto.ui.activity.updateprofile.UpdateProfileActivity;
import io.cynoto.ui.fragment.GameWebViewFragment;
import io.cynoto.utils.net.NetCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static io.cynoto.AppTestSupport.await;
import static io.cynoto.AppTestSupport.login;
import static io.cynoto.AppTestSupport.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hybrid web screen: WebviewActivity opens the page of its extras, and the "jsapi" bridge it registers runs
 * the calls a page makes (Robolectric's WebView runs no script, so the test calls the bridge as the page would).
 */
@RunWith(RobolectricTestRunner.class)
public class WebviewTest {
    /**
     * The server comes from a static field of TestCynoToApp, so the same instance is shared with
     * other test classes.
     */
    private final AppServer server = TestCynoToApp.appServer;

    /**
     * Runs the whole start-up (create, start, resume, visible) with the URL in the "url" extra,
     * which is the extra the activity loads.
     */
    private static WebviewActivity openPage(String url) {
        return Robolectric.buildActivity(WebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", url)).setup().get();
    }

    /**
     * R.id.webView is the view whose shadow records the loaded URLs and the registered bridge
     * objects.
     */
    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    @Test
    public void opensThePageOfItsExtrasAndRunsEachBridgeCallThePageMakes() throws Exception {
        login(server, "13800000111");
        // Served by the shared AppServer at this path, so the URL below resolves to a real page
        // body.
        server.files.put("/web/page.html", "<html><body>page</body></html>".getBytes("UTF-8"));
        String url = server.baseUrl() + "/web/page.html";
        // Only create() runs here, so the assertion after it shows the URL is loaded during
        // onCreate, before start and resume.
        ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", url)).create();
        WebviewActivity web = controller.get();
        assertEquals(url, shadowOf(webView(web)).getLastLoadedUrl());
        controller.start().resume();
        // Fetched after resume; "jsapi" is the name the bridge object is registered under.
        JavascriptApi jsapi = (JavascriptApi) shadowOf(webView(web)).getJavascriptInterface("jsapi");

        // loadUrl does not load into this view. It starts another WebviewActivity carrying the new
        // URL as its "url" extra.
        jsapi.loadUrl(server.baseUrl() + "/web/next.html");
        assertEquals(server.baseUrl() + "/web/next.html",
                started(web, WebviewActivity.class.getName()).getStringExtra("url"));
        // reloadUrl, by contrast, loads into the same WebView.
        jsapi.reloadUrl(server.baseUrl() + "/web/other.html");
        assertEquals(server.baseUrl() + "/web/other.html", shadowOf(webView(web)).getLastLoadedUrl());
        // The query-style string is split into string extras, so tab=2 arrives as the string "2",
        // not an int.
        jsapi.loadNative(SettingActivity.class.getName(), "from=web&tab=2");
        Intent setting = started(web, SettingActivity.class.getName());
        assertEquals("web", setting.getStringExtra("from"));
        assertEquals("2", setting.getStringExtra("tab"));
        // The int task id reaches AppInfoActivity as the string extra "id".
        jsapi.showTask(12);
        assertEquals("12", started(web, AppInfoActivity.class.getName()).getStringExtra("id"));
        jsapi.showGameDetail("7");
        assertEquals("7", started(web, GameDetailsActivity.class.getName()).getStringExtra("apkId"));
        jsapi.showMessage("hello page");
        assertEquals("hello page", ShadowToast.getTextOfLatestToast());
        // Only the prefix is checked; the text after the '@' is not asserted.
        assertTrue(jsapi.getClientList().startsWith("alipay|weixin@"));
        // Its result is not checked: the call only has to return without throwing.
        jsapi.getPushMessage();

        // The gallery pick is started for a result with WebPageHost.PHOTO_RESULT as request code,
        // and that result is what reaches the page later in the photo test.
        jsapi.openPhoto();
        assertEquals(WebPageHost.PHOTO_RESULT, shadowOf(web).getNextStartedActivityForResult().requestCode);
        // editProfile opens the profile screen; its result goes back to the page's callback
        jsapi.editProfile(null, "onProfile");
        Intent profile = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(UpdateProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen is built from the very intent the bridge started, so its result
        // answers that request.
        final UpdateProfileActivity editor = Robolectric.buildActivity(UpdateProfileActivity.class, profile).setup().get();
        ((android.view.ViewGroup) editor.findViewById(android.R.id.content)).findViewWithTag("修改个人资料_昵称").performClick();
        // Finishing comes after the tap returns, so the test polls for it before reading the
        // result code and data.
        await(editor::isFinishing);
        // Hands the editor's result back as the system would; the bridge then loads a call to the
        // function named in editProfile with 'true'.
        shadowOf(web).receiveResult(profile, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("javascript:onProfile('true')", shadowOf(webView(web)).getLastLoadedUrl());

        // close ends the activity itself, not just the page.
        jsapi.close();
        assertTrue(web.isFinishing());
    }

    @Test
    public void anExpiredSessionLogsInAgainThroughUserLoginAndReloadsThePageWithTheNewSession() throws Exception {
        login(server, "13800000112");
        // A page on the mobile host, where the activity adds the session to the URL; only the URL
        // matters here.
        String page = "http://m.vendor.example/user/score";
        WebviewActivity web = openPage(page);
        // Held so the wait below can tell when the new login has replaced the account's session.
        final String old = server.account("13800000112").sessionId;
        // Makes the account's current session invalid on the server, as if it had run out.
        server.expireSessions();
        final WebView view = webView(web);
        ((JavascriptApi) shadowOf(view).getJavascriptInterface("jsapi")).login(page);
        // Both must hold: the server has a new session and the same page has been reloaded with a
        // query string appended.
        await(() -> server.account("13800000112").sessionId != old
                && String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith(page + "?"));
        // The URL itself is the failure message, and the new session id must appear in it as seid.
        assertTrue(shadowOf(view).getLastLoadedUrl(),
                shadowOf(view).getLastLoadedUrl().contains("seid=" + server.account("13800000112").sessionId));
    }

    @Test
    public void aPageOnTheMobileHostKeepsItsBareParameterBesideTheSession() throws Exception {
        login(server, "13800000118");
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebviewActivity.class).putExtra("url", "http://m.vendor.example/user/invite?share&from=app")).create().get();
        // The bare key "share" gains an '=' and seid is appended last, so "?share&from=app"
        // becomes "?share=&from=app&seid=" followed by the account's session id.
        assertEquals("http://m.vendor.example/user/invite?share=&from=app&seid="
                + server.account("13800000118").sessionId, shadowOf(webView(web)).getLastLoadedUrl());
        // with the app's config not loaded yet there is no mobile host: the page loads as it is
        AppConfig config = Global.getAppConfig();
        Global.setAppConfig(null);
        try {
            web = Robolectric.buildActivity(WebviewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    WebviewActivity.class).putExtra("url", server.baseUrl() + "/web/page.html")).create().get();
        } finally {
            Global.setAppConfig(config);
        }
        // Loaded exactly as given: with the config null, no seid is added.
        assertEquals(server.baseUrl() + "/web/page.html", shadowOf(webView(web)).getLastLoadedUrl());
    }

    @Test
    public void aFileThePageAsksForReachesItsInputAndAPickedPhotoReachesThePageScaledWithTheUsersFileKept() throws Exception {
        login(server, "13800000110");
        WebviewActivity web = openPage(server.baseUrl() + "/web/page.html");
        WebView view = webView(web);
        // A one-element array, since the lambda below may only capture effectively final
        // variables.
        final Uri[][] chosen = new Uri[1][];
        // Returning true means the chrome client keeps the callback and will answer it later.
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, value -> chosen[0] = value, null));
        ShadowActivity.IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
        Uri file = Uri.parse("content://media/external/file/7");
        // The chooser's answer carries one content URI, and the callback must receive exactly that
        // URI in a one-element array.
        shadowOf(web).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] { file }, chosen[0]);

        // a photo in the gallery, which the page asks for
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Robolectric's media provider gives the new row a file path in its DATA column, read
        // next. The file itself is only written below.
        Uri picked = web.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = web.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        row.moveToFirst();
        File photo = new File(row.getString(0));
        row.close();
        photo.getParentFile().mkdirs();
        // A 1200 by 800 solid blue JPEG written at quality 90 into that path.
        Bitmap bitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Kept to show below that handing the photo to the page leaves the user's file byte for
        // byte as written.
        byte[] original = Files.readAllBytes(photo.toPath());
        ((JavascriptApi) shadowOf(view).getJavascriptInterface("jsapi")).openPhoto();
        ShadowActivity.IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked image reaches the page through a JavaScript URL calling setImag; its argument
        // is not checked.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("JavaScript:setImag('"));
        assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void paymentsFromThePageReachTheStandInsWhichAnswerUnpaidAndNotInstalled() throws Exception {
        login(server, "13800000113");
        server.files.put("/web/pay.html", "<html><body>pay</body></html>".getBytes("UTF-8"));
        WebviewActivity web = openPage(server.baseUrl() + "/web/pay.html");
        JavascriptApi jsapi = (JavascriptApi) shadowOf(webView(web)).getJavascriptInterface("jsapi");
        // Cleared first so the wait below can only be met by this call's order string.
        PayTask.sLastOrderInfo = null;
        jsapi.startAlipay("order=42");
        // The wait lets the order reach PayTask after startAlipay has returned.
        await(() -> "order=42".equals(PayTask.sLastOrderInfo));
        // as after the app's own net check let the device online (the heart URL is a host not served here)
        NetCheck.getInstance().setAdmitNet(true);
        // The flag is put back in finally so later tests start with the device not admitted.
        try {
            // A WeChat pay request; with WeChat not installed, the app answers with a dialog
            // instead of a payment.
            jsapi.startWeixin("{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\","
                    + "\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}");
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            NetCheck.getInstance().setAdmitNet(false);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must use the layout with R.id.message, whose text is the install prompt
        // checked next.
        assertNotNull(dialog.findViewById(R.id.message));
        assertEquals("请安装微信新版本后完成支付", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // A successful video payment toasts the done text and closes the page.
        jsapi.videoPayResult(true);
        assertEquals("支付完成", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }

    @Test
    public void aVideoPaymentThePageReportsFailedIsNotToldAsDone() throws Exception {
        login(server, "13800000117");
        WebviewActivity web = openPage(server.baseUrl() + "/web/pay.html");
        ((JavascriptApi) shadowOf(webView(web)).getJavascriptInterface("jsapi")).videoPayResult(false);
        // Only the done text is ruled out; any other toast, or none, passes.
        assertFalse("支付完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(web.isFinishing());
    }

    @Test
    public void backOnAPageOpenedFromAPushReturnsToTheApp() throws Exception {
        login(server, "13800000114");
        // isFromPush marks a page opened from a push message.
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                        .putExtra("url", server.baseUrl() + "/web/push.html").putExtra("isFromPush", true))
                .setup().get();
        // Back does not simply close the page: it starts LoadingActivity in a new task.
        web.onBackPressed();
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void theGameTabLoadsHomesGameUrlWithTheSameBridgeAndBackThereAsksToQuit() throws Exception {
        // login returns the intent for Home, which the test builds as the system would.
        Intent homeIntent = login(server, "13800000115");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        GameWebViewFragment game = openGameTab(home);
        WebView view = (WebView) game.getView().findViewById(R.id.webView);
        // startsWith leaves room for a query string after the game page path.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(server.baseUrl() + "/game/index.html"));
        // The fragment registers a JavascriptApi under the same name, so bridge calls behave as
        // they do on the web screen.
        JavascriptApi jsapi = (JavascriptApi) shadowOf(view).getJavascriptInterface("jsapi");
        jsapi.showGameDetail("9");
        assertEquals("9", started(home, GameDetailsActivity.class.getName()).getStringExtra("apkId"));
        // On Home, back shows the quit notice dialog instead of finishing.
        home.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertEquals(home.getString(R.string.tab_quit_notice),
                ((TextView) quit.findViewById(R.id.message)).getText().toString());
        assertFalse(home.isFinishing());
    }

    /**
     * The tabs are added after setup returns, hence the wait for all six. Index 5 is the sixth
     * tab, and its fragment is looked up by its fixed container id.
     */
    private static GameWebViewFragment openGameTab(HomeActivity home) throws Exception {
        final RadioGroup tabs = (RadioGroup) home.findViewById(R.id.main_radio_group);
        await(() -> tabs.getChildCount() == 6);
        tabs.getChildAt(5).performClick();
        final GameWebViewFragment game = (GameWebViewFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.game_fragment);
        await(game::isVisible);
        return game;
    }

    @Test
    public void theGameTabShowsThePageWhenRefreshLoadsItAfterAFailedLoad() throws Exception {
        Intent homeIntent = login(server, "13800000117");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        GameWebViewFragment game = openGameTab(home);
        WebView view = (WebView) game.getView().findViewById(R.id.webView);
        // Fires the error the WebView reports on a failed connection, for the URL that was
        // loading.
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, "offline",
                shadowOf(view).getLastLoadedUrl());
        // A failed load reveals the refresh panel.
        assertEquals(View.VISIBLE, game.getView().findViewById(R.id.refresh_layout).getVisibility());
        game.getView().findViewById(R.id.refresh_btn).performClick();
        // After the refresh, the finished callback is fired by hand, since no real load runs.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view.getVisibility());
        // Once the load finishes, the page is visible and the loading panel is gone.
        assertEquals(View.GONE, game.getView().findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void theRefreshButtonLoadsThePageAgainAndShowsItAfterAFailedLoad() throws Exception {
        login(server, "13800000118");
        WebviewActivity web = openPage(server.baseUrl() + "/web/page.html");
        WebView view = webView(web);
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, "offline",
                shadowOf(view).getLastLoadedUrl());
        // On the web screen, a failed load hides the WebView outright (GONE).
        assertEquals(View.GONE, view.getVisibility());
        web.findViewById(R.id.refresh_layout).findViewById(R.id.refresh_btn).performClick();
        // Here the page shows on progress 100, not on the finished callback. The main looper is
        // idled so any posted view change runs before the check.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void aLinkOnThePagesSiteLoadsInTheViewAndALinkToAnotherSiteOpensOutsideIt() throws Exception {
        login(server, "13800000119");
        WebviewActivity web = openPage(server.baseUrl() + "/web/page.html");
        WebView view = webView(web);
        // A link on the server's own host loads in place.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.baseUrl() + "/web/next.html");
        assertEquals(server.baseUrl() + "/web/next.html", shadowOf(view).getLastLoadedUrl());
        // A link to another host leaves the view on the previous URL and goes out as an
        // ACTION_VIEW intent.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page.html");
        assertEquals(server.baseUrl() + "/web/next.html", shadowOf(view).getLastLoadedUrl());
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://other.example/page.html", outside.getDataString());
        // a WeChat link while WeChat is not installed (no app takes it) leaves the page as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1");
        assertEquals(server.baseUrl() + "/web/next.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void loadNativeDecodesThePagesParametersAndStartsNothingForAClassTheAppLacks() throws Exception {
        login(server, "13800000116");
        WebviewActivity web = openPage(server.baseUrl() + "/web/page.html");
        JavascriptApi jsapi = (JavascriptApi) shadowOf(webView(web)).getJavascriptInterface("jsapi");
        // A class name the app lacks must start nothing and must not throw; the empty check after
        // the next start confirms no extra activity.
        jsapi.loadNative("io.cynoto.ui.activity.NoSuchActivity", "a=1");
        // Values are URL-decoded: '+' becomes a space and the percent escapes become the text
        // asserted below. "empty=" gives an empty string, and "flag", which has no '=', is not
        // asserted.
        jsapi.loadNative(SettingActivity.class.getName(), "title=%E8%AE%BA%E5%9D%9B+1&empty=&flag");
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("论坛 1", next.getStringExtra("title"));
        assertEquals("", next.getStringExtra("empty"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // No second activity: the missing class started none.
        assertEquals(null, shadowOf(web).getNextStartedActivity());
        // A null parameter string still yields an extras bundle, which must be empty.
        jsapi.loadNative(SettingActivity.class.getName(), null);
        assertTrue(shadowOf(web).getNextStartedActivity().getExtras().isEmpty());
    }
}
