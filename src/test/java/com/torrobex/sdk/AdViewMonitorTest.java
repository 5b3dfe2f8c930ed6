/*
 * Robolectric tests that run a local ad server from AdTestSupport, register placements and
 * campaigns on it, start a host activity, load ads, put them on screen and then check the tracking
 * requests the server receives. Each listener's callbacks go into the shared events list, with a
 * prefix when two ads share it. The first test lays out a native card and a display ad in one
 * visible window and expects exactly one impression for each. The second test shows an
 * interstitial and then preloads the same unit, expecting the campaign that was not served to be
 * fetched.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elderix.sdk.DisplayAdView;
import com.elderix.sdk.SdkFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cards with a Moat tracker (made in an Activity) are shown and tracked by AdManager2's ViewMonitor. */
@RunWith(RobolectricTestRunner.class)
public class AdViewMonitorTest {
    /**
     * The list is synchronized so that listener adds and the contains checks inside await do not
     * race if they run on different threads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void aNativeAdAndADisplayAdInAVisibleActivitySendTheirImpressions() throws Exception {
        // With false, the server starts without its default campaign, so the test adds its own
        // placements and campaigns below.
        AdTestSupport.startServer(false);
        AdTestSupport.server.addPlacement("NATIVE_LIST", "native", null);
        AdTestSupport.server.addPlacement("DISPLAY_TOP", "display", null);
        Map<String, String> texts = new HashMap<String, String>();
        texts.put("app_name", "Fast Wi-Fi");
        texts.put("app_description", "Online in one tap");
        // Both campaigns use the same texts and assets. Their returned ids are used later to build
        // the impression URLs each ad must hit.
        String nativeCampaign = AdTestSupport.server.addCampaign("native", "CARD_APP", texts, new String[]{"icon1", "image1"}, null);
        String displayCampaign = AdTestSupport.server.addCampaign("display", "CARD_APP", texts, new String[]{"icon1", "image1"}, null);
        Activity host = AdTestSupport.startedHost();

        NativeAd nativeAd = new NativeAd(host, "NATIVE_LIST");
        nativeAd.setAdListener(AdTestSupport.recorder(events, "native "));
        nativeAd.loadAd();
        DisplayAdView display = new DisplayAdView(host, "DISPLAY_TOP", null);
        display.setAdListener2(AdTestSupport.recorder(events, "display "));
        display.loadAd(5000);
        // Both loads must finish before the layout is built, because the card and the display view
        // are bound to ads that are already loaded.
        AdTestSupport.await(() -> events.contains("native loaded") && events.contains("display loaded"));

        // the host's layout: the native card (title and media view) and the display ad's view
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout card = new LinearLayout(host);
        card.setOrientation(LinearLayout.VERTICAL);
        card.addView(new TextView(host));
        NativeAd.MediaView media = new NativeAd.MediaView(host);
        card.addView(media, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        root.addView(card);
        root.addView(display.getView());
        host.setContentView(root);
        media.setNativeAd(nativeAd);
        nativeAd.registerViewForInteraction(card);
        // the window shows, as a device's does for the resumed Activity
        host.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);

        // The impression query carries the campaign id without its first character. Requiring a
        // size of exactly 1 also catches a duplicate impression from either ad.
        AdTestSupport.await(() -> AdTestSupport.server.requestsTo("/t/imp?c=" + nativeCampaign.substring(1)).size() == 1
                && AdTestSupport.server.requestsTo("/t/imp?c=" + displayCampaign.substring(1)).size() == 1
                && events.contains("native impression") && events.contains("display impression"));
    }

    @Test
    public void afterAShownAdThePrefetchersWindowHoldsBackTheServedCampaignOfItsUnit() throws Exception {
        // With true, the server starts with a default campaign in the splash group and returns its
        // id. The second campaign joins the same group, so the unit has two campaigns to choose
        // from.
        String first = AdTestSupport.startServer(true);
        String second = AdTestSupport.server.addCampaign("splash", "CARD_IMAGE", Collections.<String, String>emptyMap(), new String[]{"image1"}, null);
        Activity host = AdTestSupport.startedHost();
        InterstitialAd ad = AdTestSupport.loadInterstitial(host, events);
        String other = first.equals(ad.getCampaignId()) ? second : first;
        assertTrue(AdTestSupport.server.requestsTo("/media/" + other).isEmpty());

        ad.show(android.R.anim.fade_in, android.R.anim.fade_out);
        // The interstitial activity is built from the intent that show() started, because
        // Robolectric only records the start and does not run the activity.
        Robolectric.buildActivity(InterstitialAdActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        AdTestSupport.await(() -> events.contains("impression"));
        // the host asks for the next ad: the unit's last shown time holds the shown campaign back,
        // so the prefetcher fetches the unit's other campaign
        SdkFacade.preloadAd(host, "OPEN_SPLASH");
        AdTestSupport.await(() -> !AdTestSupport.server.requestsTo("/media/" + other).isEmpty());
    }
}
