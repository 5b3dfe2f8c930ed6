/*
 * Shows a loaded video interstitial and checks that its video starts and that each progress URL
 * reaches the ad server only after the player's position has passed that URL's offset. The flow
 * runs in order: the test registers a campaign on the ad server, sets the length media files
 * report, loads the ad through a started host and shows it. It then builds the activity that show
 * requested and gives the card's video view a surface. Last, it polls until the video has started
 * and each offset's request has arrived.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's splash interstitial with a video card (CARD_VIDEO). */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    /**
     * Collects the ad's callback names in order, such as "loaded" and then "video start". JUnit
     * makes a new test instance for each test method, so the list starts empty in every test.
     */
    private final List<String> events = new ArrayList<String>();

    @Test
    public void aShownVideoInterstitialPlaysAndItsProgressUrlsGoOutAtTheirOffsets() throws Exception {
        AdTestSupport.startServer(false);
        Map<String, String> texts = new LinkedHashMap<String, String>();
        texts.put("app_name", "Hi WiFi");
        texts.put("app_description", "Free Wi-Fi everywhere");
        // The campaign's video lasts 3000 ms and has progress offsets at 1000 and 2000 ms, the
        // same offsets the loop below walks. The landing URL points back at the same server.
        String campaign = AdTestSupport.server.addVideoCampaign("splash", "CARD_VIDEO", texts, 3000,
                new long[]{1000, 2000}, AdTestSupport.server.configUrl() + "/landing");
        // the host's player plays the downloaded file for its 3 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity host = AdTestSupport.startedHost();
        InterstitialAd ad = AdTestSupport.loadInterstitial(host, events);
        // Before show, the load must have reported exactly one event.
        assertEquals("[loaded]", events.toString());
        assertEquals(campaign, ad.getCampaignId());

        ad.show(android.R.anim.fade_in, android.R.anim.fade_out);
        // Robolectric records the intent that show starts instead of launching it, so the test
        // builds InterstitialAdActivity from that recorded intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
        // the screen's compositor gives the card's video view its surface, as a device does on its first frame
        TextureView video = shown.findViewById(10001);
        // Robolectric draws no frames, so the test calls the listener itself with a 320x180
        // surface.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        AdTestSupport.await(() -> events.contains("video start"));
        // each offset's URL goes out once the video has played up to it
        for (long offset : new long[]{1000, 2000}) {
            // For offset 1000 the path is "/t/progress?c=" plus the campaign id plus
            // "&offset=1000".
            String url = "/t/progress?c=" + campaign + "&offset=" + offset;
            AdTestSupport.await(() -> !AdTestSupport.server.requestsTo(url).isEmpty());
            // The request must not arrive before playback reaches its offset; a request sent early
            // fails with a message such as "1000 at 800".
            assertTrue(offset + " at " + AdTestSupport.videoPosition, AdTestSupport.videoPosition >= offset);
        }
        // Exactly two progress requests are expected in all, one per offset.
        assertEquals(2, AdTestSupport.server.requestsTo("/t/progress").size());
    }
}
