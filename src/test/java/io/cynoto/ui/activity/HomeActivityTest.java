/*
 * Robolectric tests of the home screen reached through a login against the test AppServer. They
 * cover the six menu tabs and what each tab's fragment asks the server for, and both opening-ad
 * paths: the interstitial when the ad server has a campaign and the MplusFullScreen ad when it has
 * none. They also cover an activity-type tab and the exit dialog on Back. setUp clears the SDK
 * singleton and HomeActivity's showCryital flag first, because both are static and a value left by
 * one test would steer the next test's ad path. The helpers poll with a short wait and search the
 * server's request log from a given index onward.
 */
package io.cynoto.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.qualezo.sdk.show.api.MplusFsListener;
import cn.com.qualezo.sdk.show.api.MplusFullScreen;

import com.elderix.sdk.cache.AdManager2;
import com.torrobex.sdk.InterstitialAdActivity;

import io.cynoto.AppTestSupport;
import io.cynoto.TestCynoToApp;
import io.cynoto.ui.view.DialogADView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen after a login: its six tabs from the server's menus, the opening ad and Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The server the test app is wired to; its menus, request log and received() are read or
     * changed below.
     */
    private final AppServer server = TestCynoToApp.appServer;

    @Before
    public void setUp() {
        // The elderix SDK and the home screen keep their ad state in static fields for the process.
        ReflectionHelpers.setStaticField(AdManager2.class, "instance", null);
        // The interstitial test waits for this flag to turn true and the Mplus test asserts it is
        // false, so it must start false in every test.
        ReflectionHelpers.setStaticField(HomeActivity.class, "showCryital", false);
    }

    /**
     * Every wait in this class goes through here, so its limits are set in one place.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        AppTestSupport.await(condition, 1000, 20);
    }

    /** Logs in through the login screen and starts the HomeActivity it opens. */
    private HomeActivity loginAndOpenHome() throws Exception {
        return Robolectric.buildActivity(HomeActivity.class, AppTestSupport.login(server, "13800000001")).setup().get();
    }

    /**
     * Looks only at requests logged at index from or later, so a request made before a tab was
     * clicked does not count; from must not exceed the log's size or subList throws.
     */
    private boolean receivedSince(int from, String path) {
        for (AppServer.Request request : server.requests.subList(from, server.requests.size())) {
            if (request.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsTheServersSixTabsAndEachTabsFragmentAsksTheServer() throws Exception {
        final HomeActivity home = loginAndOpenHome();
        final RadioGroup tabs = (RadioGroup) home.findViewById(R.id.main_radio_group);
        // The tabs are built from the server's /app_menu answer, so the group only reaches six
        // children after that request; the daily login call is awaited as well.
        await(() -> server.received("GET", "/app_menu") && server.received("GET", "/user/daily_login")
                && tabs.getChildCount() == 6);
        String[] names = {"首页", "上网", "我的", "视频", "厂务", "游戏"};
        int[] fragments = {R.id.index_fragment, R.id.cynoto_fragment, R.id.user_fragment, R.id.video_fragment,
                R.id.factory_fragment, R.id.game_fragment};
        // the first request of each tab's fragment; the game tab is a page in a WebView
        String[] paths = {"/view/modules/collect", "/view/dragon", "/user/profile", "/bst/categories",
                "/factory/index", null};
        // For each tab, the test notes the log size, clicks the tab and waits until its fragment
        // is visible, its button is checked and, for every tab but the game tab, its path has been
        // requested since the click. All other five fragments must then be hidden; for example,
        // tab 3 (视频) must lead to GET /bst/categories.
        for (int i = 0; i < 6; i++) {
            final RadioButton radio = (RadioButton) tabs.getChildAt(i);
            assertEquals(names[i], radio.getText().toString());
            final Fragment fragment = home.getSupportFragmentManager().findFragmentById(fragments[i]);
            final int from = server.requests.size();
            final String path = paths[i];
            radio.performClick();
            await(() -> fragment.isVisible() && radio.isChecked() && (path == null || receivedSince(from, path)));
            for (int other : fragments) {
                if (other != fragments[i]) {
                    assertTrue(home.getSupportFragmentManager().findFragmentById(other).isHidden());
                }
            }
        }
        // The game tab's fragment makes no request of its own; its WebView is pointed at the
        // server's game page.
        WebView game = (WebView) home.getSupportFragmentManager().findFragmentById(R.id.game_fragment).getView()
                .findViewById(R.id.webView);
        assertTrue(shadowOf(game).getLastLoadedUrl(),
                shadowOf(game).getLastLoadedUrl().startsWith(server.baseUrl() + "/game/index.html"));
    }

    @Test
    public void showsTheElderixInterstitialWhenTheAdServerHasACampaign() throws Exception {
        // An OPEN_SPLASH placement with one image campaign gives the ad SDK something to fill.
        TestCynoToApp.adServer.addPlacement("OPEN_SPLASH", "splash", null);
        TestCynoToApp.adServer.addCampaign("splash", "CARD_IMAGE", Collections.<String, String>emptyMap(),
                new String[]{"image1"}, TestCynoToApp.adServer.configUrl() + "/landing");
        final HomeActivity home = loginAndOpenHome();
        final List<String> started = new ArrayList<String>();
        await(() -> {
            // Drains every started activity on each poll, since the interstitial need not be the
            // first one started; Intents without a component are recorded by their toString.
            for (Intent intent; (intent = shadowOf(home).getNextStartedActivity()) != null; ) {
                started.add(intent.getComponent() == null ? intent.toString() : intent.getComponent().getClassName());
            }
            // the SDK may call onAdLoaded off the main thread: show() starts the activity, then the flag is set
            return started.contains(InterstitialAdActivity.class.getName())
                    && (Boolean) ReflectionHelpers.getStaticField(HomeActivity.class, "showCryital");
        });
        // On the interstitial path mInterstitialAd is set and mFs stays null.
        assertNotNull(ReflectionHelpers.getField(home, "mInterstitialAd"));
        assertNull(ReflectionHelpers.getField(home, "mFs"));
    }

    @Test
    public void runsTheMplusFullScreenAdWhenTheInterstitialHasNoFill() throws Exception {
        // a placement group without campaigns that answers at once: error 103, no fill
        TestCynoToApp.adServer.addPlacement("OPEN_SPLASH", "nofill", new JSONObject().put("no_wait", true));
        final HomeActivity home = loginAndOpenHome();
        final AtomicBoolean failed = new AtomicBoolean();
        // One main-looper task at a time, so that the Mplus ad's listener is seen before any of its callbacks.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        MplusFullScreen fs = null;
        // Runs queued main-looper tasks one at a time, checking mFs after each. When the queue is
        // empty, it sleeps and advances the clock by 10 ms so delayed tasks and the SDK's own work
        // can go on; 1000 rounds bound the wait.
        for (int i = 0; i < 1000 && fs == null; i++) {
            if (main.isIdle()) {
                Thread.sleep(10);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            } else {
                main.runOneTask();
            }
            fs = ReflectionHelpers.getField(home, "mFs");
        }
        assertNotNull("showMP was not reached", fs);
        // The listener is read from the MplusFullScreen by reflection, and it must be the activity
        // itself.
        final MplusFsListener listener = ReflectionHelpers.getField(fs, "mFsListener");
        assertSame(home, listener);
        // Wraps the activity's listener so every callback still reaches HomeActivity, while a
        // failure to receive the ad is also recorded in failed for the wait below.
        fs.setAdFsListener(new MplusFsListener() {
            public void onDisplayFullScreenAd() { listener.onDisplayFullScreenAd(); }
            public void onReceiveFullScreenAd() { listener.onReceiveFullScreenAd(); }
            public void onFailedToReceiveFullScreenAd() { failed.set(true); listener.onFailedToReceiveFullScreenAd(); }
            public void onFinishFullScreenAd() { listener.onFinishFullScreenAd(); }
            public void onClickFullScreenAd() { listener.onClickFullScreenAd(); }
            public void onEndFullScreenLandpage() { listener.onEndFullScreenLandpage(); }
            public void onStartFullScreenLandPage() { listener.onStartFullScreenLandPage(); }
        });
        await(failed::get);
        // With no fill from either source, no interstitial is held and the shown flag stays false.
        assertNull(ReflectionHelpers.getField(home, "mInterstitialAd"));
        assertFalse((Boolean) ReflectionHelpers.getStaticField(HomeActivity.class, "showCryital"));
    }

    @Test
    public void anActivityTabOpensItsScreenBeforeAnyOtherTabWasClicked() throws Exception {
        ReflectionHelpers.setStaticField(HomeActivity.class, "mTempRadio", null); // a new process: no tab clicked yet
        // Turns the sixth menu into an activity-type tab whose url names TaskPackActivity; this is
        // done before login so the home screen builds its tabs from it.
        server.menus.get(5).put("type", "activity").put("url", TaskPackActivity.class.getName());
        HomeActivity home = loginAndOpenHome();
        final RadioGroup tabs = (RadioGroup) home.findViewById(R.id.main_radio_group);
        await(() -> tabs.getChildCount() == 6);
        RadioButton tab = (RadioButton) tabs.getChildAt(5);
        tab.performClick();
        assertNotNull(AppTestSupport.started(home, TaskPackActivity.class));
        // Clicking it starts the activity without leaving that tab checked.
        assertFalse(tab.isChecked());
    }

    @Test
    public void backShowsTheExitDialog() throws Exception {
        HomeActivity home = loginAndOpenHome();
        await(() -> server.received("GET", "/app_menu"));
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogADView);
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.tab_quit_notice),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        ((Button) dialog.findViewById(R.id.negative_button)).performClick();
        // The negative button only closes the dialog; the home screen keeps running.
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
    }
}
