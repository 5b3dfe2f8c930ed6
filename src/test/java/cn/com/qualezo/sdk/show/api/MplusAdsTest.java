/*
 * Starts each ad type in a Robolectric activity on the fake Wi-Fi network and waits until its
 * listener reports a failure. Every listener sets the shared failed flag from its failure
 * callback. awaitFailure polls that flag while running the main looper, then asserts it. The
 * full-screen and interstitial tests also check calls made before an ad arrives or after stop.
 */
package cn.com.qualezo.sdk.show.api;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.com.qualezo.sdk.TestNetwork;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each ad type as a host starts it: the init request can't be encrypted (the SDK's key is withheld),
 * so every request ends in the ad's failure callback on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class MplusAdsTest {
    private Activity activity;
    private final AtomicBoolean failed = new AtomicBoolean();

    @Before
    public void setUp() {
        // setup runs the activity through create, start and resume, so the ad views get a live
        // activity as their context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestNetwork.wifi(activity);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 300 passes of 50 ms, about 15 seconds. Each pass first idles the main looper so
        // callbacks posted to it run on the test thread. It returns quietly on timeout.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private void awaitFailure() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed.get();
            }
        });
        // The assertion turns a timeout of await into a test failure.
        assertTrue(failed.get());
    }

    @Test
    public void fullScreenAdEndsInFailureAndShowOrStopBeforeAnAdDoNoHarm() throws Exception {
        MplusFullScreen fs = new MplusFullScreen(activity, "200062");
        fs.setChannel("Hi-WiFi");
        // Called before any listener or start, to show that showing with no ad loaded does not
        // throw.
        fs.showFs();
        fs.setAdFsListener(new MplusFsListener() {
            public void onDisplayFullScreenAd() { }
            public void onReceiveFullScreenAd() { }
            public void onFailedToReceiveFullScreenAd() { failed.set(true); }
            public void onFinishFullScreenAd() { }
            public void onClickFullScreenAd() { }
            public void onEndFullScreenLandpage() { }
            public void onStartFullScreenLandPage() { }
        });
        fs.start();
        awaitFailure();
        // After the failure, showing and stopping still must not throw.
        fs.showFs();
        fs.stop();
    }

    @Test
    public void bannerEndsInFailure() throws Exception {
        MplusBanner banner = new MplusBanner(activity, "200063", false);
        banner.setAdBannerListener(bannerListener());
        banner.setAdRefreshTime(20);
        banner.start();
        awaitFailure();
        banner.stop();
    }

    private MplusBannerListener bannerListener() {
        return new MplusBannerListener() {
            public void onReceiveAd(MplusBanner banner) { }
            public void onFailedToReceiveAd(MplusBanner banner) { failed.set(true); }
            public void onClickBanner(MplusBanner banner) { }
        };
    }

    @Test
    public void interstitialEndsInFailureAndStartsAgainAfterStop() throws Exception {
        MplusInterstitial itst = new MplusInterstitial(activity, "200064");
        itst.setAdInterstitialListener(new MplusInterstitialListener() {
            public void onReceivedItstAd() { }
            public void onFailedToReceiveItstAd() { failed.set(true); }
            public void onClickItst() { }
            public void onCloseItst() { }
            public void onDisplayItst() { }
        });
        itst.start();
        awaitFailure();
        itst.stop();
        // Cleared so the second wait needs a new failure from the restarted ad rather than the old
        // true.
        failed.set(false);
        itst.start();
        awaitFailure();
        itst.stop();
    }

    @Test
    public void videoEndsInFailure() throws Exception {
        MplusVideo video = new MplusVideo(activity, "200065");
        video.setMaxDuring(30);
        video.setAdVideoListener(new MplusVideoListener() {
            public void onReceiveVideoAd(View vp) { }
            public void onFailedToReceiveVideoAd(View vp) { failed.set(true); }
            public void onClickVideo() { }
            public void onFinishVideo() { }
            public void onPlayVideoAd() { }
            public void onFailedToPlayVideoAd() { }
        });
        video.start();
        awaitFailure();
        video.stop();
    }

    @Test
    public void focusEndsInFailure() throws Exception {
        MplusFocus focus = new MplusFocus(activity, "200066");
        focus.setTextLayoutParam(MplusFocus.LAYOUT_LEFT_BOTTOM);
        focus.setAdFocusListener(new MplusFocusListener() {
            public void onReceiveFocusAd(View view) { }
            public void onFailedToReceiveFocusAd(View view) { failed.set(true); }
            public void onClickFocus() { }
        });
        focus.start();
        awaitFailure();
        focus.stop();
    }
}
