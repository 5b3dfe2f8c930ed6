/*
 * Tests BannerADHelper and BannerAD against the local server. startSdk sets up a plain activity on
 * a simulated Wi-Fi network, initialises and resumes the SDK, and waits until AdManager2 reports
 * both ready states. Each test then asks for a banner: one checks the image it shows, one checks
 * that a second model shown in the same banner sends its own click, and one checks that a
 * placement with no campaign leaves the banner empty. When nothing is shown, the miss is read back
 * from the ad_request events the SDK posts to /base/events. The helper idleSdkThread lets those
 * events leave the SDK's worker thread.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;

import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.model.AdModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerADHelperTest {

    /** The SDK on Wi-Fi (it prefetches creatives on Wi-Fi only) with the placement HOME_BANNER in group "banner". */
    private Activity startSdk(boolean withCampaign) throws Exception {
        AdTestSupport.startServer(false);
        AdTestSupport.server.addPlacement("HOME_BANNER", "banner", null);
        if (withCampaign) {
            AdTestSupport.server.addCampaign("banner", "CARD_IMAGE", Collections.<String, String>emptyMap(),
                    new String[]{"image1"}, AdTestSupport.server.configUrl() + "/landing");
        }
        // A plain activity is used, not AdTestSupport.startedHost, so that the Wi-Fi network can
        // be set on the connectivity service before I2WAPI.init runs.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        I2WAPI.init(host, false);
        I2WAPI.onActivityResume(host);
        // the SDK has its config, placements and campaign list
        AdTestSupport.await(() -> AdManager2.getInstance(host).isReady() && AdManager2.getInstance(host).isProfileReady());
        return host;
    }

    @Test
    public void requestADFillsTheBannerWithTheCampaignsImageCard() throws Exception {
        Activity host = startSdk(true);
        BannerAD banner = new BannerADHelper(host, "HOME_BANNER").requestAD();
        assertNotNull(banner);
        AtomicInteger ready = new AtomicInteger();
        banner.setAdListener(ready::incrementAndGet);
        AdTestSupport.await(() -> ready.get() > 0);
        assertEquals(1, ready.get());

        // the image card shows the campaign's downloaded 120x80 image
        Bitmap shown = null;
        // Every child is checked, and the last ImageView that holds a BitmapDrawable wins. shown
        // stays null, and the test fails, if no child has a bitmap.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof ImageView
                    && ((ImageView) banner.getChildAt(i)).getDrawable() instanceof BitmapDrawable) {
                shown = ((BitmapDrawable) ((ImageView) banner.getChildAt(i)).getDrawable()).getBitmap();
            }
        }
        assertNotNull(shown);
        assertEquals(120, shown.getWidth());
        assertEquals(80, shown.getHeight());
    }

    @Test
    public void aNextModelShownInTheSameBannerSendsItsOwnClickTracking() throws Exception {
        Activity host = startSdk(true);
        BannerAD banner = readyBanner(host);
        banner.performClick();
        AdTestSupport.await(() -> AdTestSupport.server.requestsTo("/t/click").size() == 1);
        // the host puts the placement's next model into the same banner, and it is clicked in turn
        banner.updateView(ReflectionHelpers.<AdModel>getField(readyBanner(host), "adModel"));
        banner.performClick();
        AdTestSupport.await(() -> AdTestSupport.server.requestsTo("/t/click").size() == 2);
    }

    private static BannerAD readyBanner(Activity host) throws Exception {
        BannerAD banner = new BannerADHelper(host, "HOME_BANNER").requestAD();
        AtomicInteger ready = new AtomicInteger();
        banner.setAdListener(ready::incrementAndGet);
        AdTestSupport.await(() -> ready.get() > 0);
        return banner;
    }

    @Test
    public void withoutACampaignTheBannerStaysEmptyAndTheMissIsReported() throws Exception {
        Activity host = startSdk(false);
        BannerAD banner = new BannerADHelper(host, "HOME_BANNER").requestAD();
        assertNotNull(banner);
        AtomicInteger ready = new AtomicInteger();
        banner.setAdListener(ready::incrementAndGet);
        // the request waits 5 s for a campaign and fails (9: none ready in time); the session end sends the report
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        idleSdkThread();
        // Pausing starts the session-end delay. Moving the clock 2100 ms lets the session end,
        // which is when the queued ad_request event is sent.
        I2WAPI.onActivityPause(host);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        AdTestSupport.await(() -> adRequestResult("HOME_BANNER") != null);
        assertEquals(Integer.valueOf(9), adRequestResult("HOME_BANNER"));
        // No ready callback and no child views: the failed request left the banner untouched.
        assertEquals(0, ready.get());
        assertEquals(0, banner.getChildCount());
    }

    /** Waits until the SDK's worker thread has run all it has due. */
    private static void idleSdkThread() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The worker looper is found by its thread name. If no thread has that name, nothing
            // is idled.
            if ("I2WCore".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    /** The result of the last ad_request event the SDK sent for the placement, or null. */
    private static Integer adRequestResult(String placement) throws Exception {
        Integer result = null;
        for (String r : AdTestSupport.server.requestsTo("/base/events")) {
            // The recorded request text has a prefix before the JSON body, so parsing starts at
            // the first '{'.
            JSONArray events = new JSONObject(r.substring(r.indexOf('{'))).getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.getJSONObject(i);
                if ("ad_request".equals(e.optString("type")) && placement.equals(e.optString("placement"))) {
                    // Later matches overwrite earlier ones, across requests in the order the
                    // server recorded them, so the result comes from the last matching event.
                    result = e.getInt("result");
                }
            }
        }
        return result;
    }
}
