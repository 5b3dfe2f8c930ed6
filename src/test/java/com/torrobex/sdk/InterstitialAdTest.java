/*
 * Tests the interstitial flow on the OPEN_SPLASH unit against the local server. The load helper
 * inits and resumes the SDK, loads through AdTestSupport, and stores in loadTime how far the clock
 * moved during the load. The full-flow test checks the order of callbacks, the server requests,
 * the landing intent on a tap, and the dismissal. Other tests check that the impression's event
 * key survives a Turkish default locale, that a no_wait placement reports error 103 at once, and
 * that a load with no campaign ends with error 105 at its 5000 ms timeout.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's splash interstitial (HomeActivity): init, load for OPEN_SPLASH, show, click and close. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private final List<String> events = new ArrayList<String>();
    private long loadTime = 0;

    /** As the host starts: init, then loadAd (5000 ms timeout) until the listener hears the result. */
    private InterstitialAd load(Activity host) throws Exception {
        I2WAPI.init(host, false);
        I2WAPI.onActivityResume(host);
        // SystemClock here is Robolectric's simulated clock, so loadTime measures simulated time,
        // not real time.
        long start = SystemClock.elapsedRealtime();
        InterstitialAd ad = AdTestSupport.loadInterstitial(host, events);
        loadTime = SystemClock.elapsedRealtime() - start;
        return ad;
    }

    @Test
    public void loadsShowsOpensTheLandingPageOnClickAndReportsTheDismissal() throws Exception {
        String campaign = AdTestSupport.startServer(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAd ad = load(host);
        assertEquals("[loaded]", events.toString());
        assertTrue("loaded after " + loadTime + " ms", loadTime < 5000);
        assertEquals(campaign, ad.getCampaignId());
        // config, placement hierarchy and ad source, the provider's script and ad list, the assets zip, the image
        for (String path : new String[]{"/config/", "/base/", "/script/1", "/adlist", "/assets.zip", "/media/" + campaign}) {
            assertFalse(path, AdTestSupport.server.requestsTo(path).isEmpty());
        }

        ad.show(android.R.anim.fade_in, android.R.anim.fade_out);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<InterstitialAdActivity> shown = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup();
        // shown, the card's impression reaches the ad server and the listener
        AdTestSupport.await(() -> !AdTestSupport.server.requestsTo("/t/imp").isEmpty() && events.size() == 3);
        assertEquals("[loaded, displayed, impression]", events.toString());

        // a tap on the card's image (id 10001, SingleImageView)
        View image = shown.get().findViewById(10001);
        // A down event and an up event at the same point, 50 ms apart, make one tap on the image.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AdTestSupport.await(() -> !AdTestSupport.server.requestsTo("/t/click").isEmpty()
                && shadowOf(shown.get()).peekNextStartedActivity() != null);
        Intent landing = shadowOf(shown.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals(AdTestSupport.server.configUrl() + "/landing", landing.getDataString());
        assertTrue(events.contains("clicked"));

        // Back press, then the rest of the activity lifecycle. Dismissed must be the last event
        // heard.
        shown.get().onBackPressed();
        shown.pause().stop().destroy();
        assertEquals("dismissed", events.get(events.size() - 1));
        ad.destroy();
    }

    @Test
    public void onATurkishDeviceTheImpressionGoesToTheServerUnderItsEventKey() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            AdTestSupport.startServer(true);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            load(host).show(android.R.anim.fade_in, android.R.anim.fade_out);
            Robolectric.buildActivity(InterstitialAdActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            AdTestSupport.await(() -> events.contains("impression"));
            // One simulated minute lets the SDK's batch of events go out, and that batch carries
            // the ad_event.
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            AdTestSupport.await(() -> AdTestSupport.server.requestsTo("/base/events").toString().contains("ad_event"));
            String sent = AdTestSupport.server.requestsTo("/base/events").toString();
            assertTrue(sent, sent.contains("\"event\":\"impression\""));
        } finally {
            // The default locale is restored even if the test fails, so later tests run under the
            // original locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void reportsNoFillAtOnceForAPlacementThatDoesNotWait() throws Exception {
        AdTestSupport.startServer(false);
        // A server with no campaign, and a placement marked no_wait, so the load expects error 103
        // as its only event.
        AdTestSupport.server.addPlacement("OPEN_SPLASH", "splash", new JSONObject().put("no_wait", true));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        load(host);
        assertEquals("[error 103]", events.toString());
    }

    @Test
    public void aMissOfAPlacementThatDoesNotWaitStillFetchesTheCampaignAfterASessionEnd() throws Exception {
        String campaign = AdTestSupport.startServer(true);
        AdTestSupport.server.addPlacement("OPEN_SPLASH", "splash", new JSONObject().put("no_wait", true));
        Activity host = AdTestSupport.startedHost();
        AdTestSupport.await(() -> I2WAPI.isAdServing(host));
        // the app goes to the background: the session ends 2 s after the pause; then it comes back
        I2WAPI.onActivityPause(host);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        AdTestSupport.await(() -> AdTestSupport.server.requestsTo("/base/events").toString().contains("\"session_end\""));
        I2WAPI.onActivityResume(host);

        // nothing is cached yet: no fill at once, and the campaign's image is fetched for the next load
        AdTestSupport.loadInterstitial(host, events);
        assertEquals("[error 103]", events.toString());
        AdTestSupport.await(() -> !AdTestSupport.server.requestsTo("/media/" + campaign).isEmpty());
    }

    @Test
    public void endsAWaitingLoadWithoutCampaignAtItsTimeout() throws Exception {
        AdTestSupport.startServer(false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        load(host);
        assertEquals("[error 105]", events.toString());
        // The load ends at its 5000 ms timeout. The upper bound of 6000 ms allows for the looper
        // steps that deliver the error.
        assertTrue("ended after " + loadTime + " ms", loadTime >= 5000 && loadTime < 6000);
    }
}
