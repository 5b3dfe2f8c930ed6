/*
 * Tests NativeAd against the local server's NATIVE_LIST placement. loadNative creates the ad,
 * records its callbacks with no prefix and starts the load. The tests check the loaded texts and
 * icon, a tracked click that opens the landing page, changes of full-screen mode on a video ad
 * before it has a surface, and that removing the listener while onAdLoaded is still queued on the
 * main thread silences it.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private final List<String> events = new ArrayList<String>();

    private NativeAd loadNative(Activity host) {
        NativeAd ad = new NativeAd(host, "NATIVE_LIST");
        ad.setAdListener(AdTestSupport.recorder(events, ""));
        ad.loadAd();
        return ad;
    }

    @Test
    public void loadsTheNativeCampaignAndAClickOnTheRegisteredViewIsTrackedAndOpensTheLanding() throws Exception {
        AdTestSupport.startServer(false);
        // The campaign's texts are keyed title1 and call_to_action. getTitle and getCallToAction
        // are expected to return their values.
        Map<String, String> texts = new LinkedHashMap<String, String>();
        texts.put("title1", "Fast Wi-Fi");
        texts.put("call_to_action", "Install");
        String landing = AdTestSupport.server.configUrl() + "/landing";
        AdTestSupport.server.addPlacement("NATIVE_LIST", "native", null);
        AdTestSupport.server.addCampaign("native", "CARD_APP", texts, new String[]{"icon1", "image1"}, landing);
        Activity host = AdTestSupport.startedHost();

        NativeAd ad = loadNative(host);
        AdTestSupport.await(() -> !events.isEmpty());

        assertEquals("[loaded]", events.toString());
        assertEquals("Fast Wi-Fi", ad.getTitle());
        assertEquals("Install", ad.getCallToAction());
        NativeAd.Image icon = ad.getIcon();
        assertEquals(120, icon.getWidth());
        assertEquals(80, icon.getHeight());
        // the icon was downloaded to where its URL points
        assertTrue(new File(Uri.parse(icon.getUrl()).getPath()).isFile());

        LinearLayout card = new LinearLayout(host);
        TextView title = new TextView(host);
        card.addView(title);
        ad.registerViewForInteraction(card);
        // The click goes to a child of the registered card, so it must count as a click on the
        // card.
        title.performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        AdTestSupport.await(() -> !AdTestSupport.server.requestsTo("/t/click").isEmpty()
                && app.peekNextStartedActivity() != null);

        assertTrue(events.contains("clicked"));
        Intent opened = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(landing, opened.getDataString());
    }

    @Test
    public void aNativeVideoTakesTheHostsFullScreenModesBeforeItsVideoSurfaceIsUp() throws Exception {
        AdTestSupport.startServer(false);
        AdTestSupport.server.addPlacement("NATIVE_LIST", "native", null);
        AdTestSupport.server.addVideoCampaign("native", "NATIVE_VIDEO", new LinkedHashMap<String, String>(), 3000,
                new long[]{1000}, AdTestSupport.server.configUrl() + "/landing");
        Activity host = AdTestSupport.startedHost();
        NativeAd ad = loadNative(host);
        AdTestSupport.await(() -> !events.isEmpty());
        assertEquals("[loaded]", events.toString());

        NativeAd.MediaView media = new NativeAd.MediaView(host);
        media.setNativeAd(ad);
        // the host turns to full screen and back while the video view has no surface yet
        media.setFullScreenMode(NativeAd.FullScreenMode.LEFT_SIDE_UP);
        media.setFullScreenMode(NativeAd.FullScreenMode.NORMAL);
        // The test has no assertions after loading: it passes when none of the mode changes or
        // destroy throws while the video view has no surface.
        media.destroy();
    }

    @Test
    public void aListenerRemovedWhileTheLoadedAdIsOnItsWayToTheMainThreadHearsNothing() throws Exception {
        AdTestSupport.startServer(false);
        Map<String, String> texts = new LinkedHashMap<String, String>();
        texts.put("title1", "Fast Wi-Fi");
        AdTestSupport.server.addPlacement("NATIVE_LIST", "native", null);
        AdTestSupport.server.addCampaign("native", "CARD_APP", texts, new String[]{"icon1", "image1"}, null);
        Activity host = AdTestSupport.startedHost();

        NativeAd ad = loadNative(host);
        // the ad is loaded on the SDK's thread; its onAdLoaded waits for the main thread
        for (int i = 0; i < 1000 && ad.getTitle() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("Fast Wi-Fi", ad.getTitle());
        // the host's screen closes and removes its listener, as the API allows
        ad.setAdListener(null);
        // Running the queued delivery after the listener was removed must add nothing to events.
        ShadowLooper.idleMainLooper();

        assertTrue(events.isEmpty());
    }
}
