package com.torrobex.sdk;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elderix.sdk.StreamPlacementConverter;
import com.elderix.sdk.StreamPositionManager;
import com.elderix.sdk.cache.AdCore;
import com.elderix.sdk.cache.AdManager2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreamHelperTest {

    /** The SDK on a server with placement FEED (group "feed", tag "news"): ads from list position 3 to 12, 4 rows apart. */
    private Activity startSdk(boolean withCampaign) throws Exception {
        AdTestSupport.startServer(false);
        AdTestSupport.server.addPlacement("FEED", "feed", new JSONObject().put("tag", "news")
                .put("min_position", 3).put("max_position", 12).put("serving_freq", 4));
        if (withCampaign) {
            AdTestSupport.server.addCampaign("feed", "CARD_IMAGE", Collections.<String, String>emptyMap(),
                    new String[]{"image1"}, AdTestSupport.server.configUrl() + "/landing");
        }
        final Activity host = AdTestSupport.startedHost();
        AdTestSupport.await(() -> I2WAPI.isAdServing(host) && I2WAPI.getMaxStreamPos(host, "FEED") == 12);
        return host;
    }

    @Test
    public void adViewsComeAtThePlacementsFirstPositionAndAfterItsFrequency() throws Exception {
        final Activity host = startSdk(true);
        showList(() -> new StreamHelper(host, "news"));
        showList(() -> StreamHelper.getFixPositionStreamHelper(host, "FEED"));
    }

    /**
     * Binds rows 0 to 5, then row 6 as the list scrolls; the ads must come at rows 2 and 7 only,
     * and the first one is started, so its impression is reported.
     */
    private void showList(Callable<StreamHelper> newHelper) throws Exception {
        final int impressions = AdTestSupport.server.requestsTo("/t/imp").size();
        StreamHelper helper = null;
        List<Integer> placed = null;
        View[] rows = new View[6];
        // until the campaign is ready, the list is shown again with a new helper
        for (int round = 0; round < 100 && rows[2] == null; round++) {
            final List<Integer> placedHere = new ArrayList<Integer>();
            helper = newHelper.call();
            helper.setListener(position -> {
                placedHere.add(position);
                return position;
            });
            placed = placedHere;
            for (int p = 0; p < rows.length; p++) {
                rows[p] = helper.getAD(p);
            }
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(200);
        }
        assertTrue(rows[2] instanceof InstreamADView);
        assertTrue(((ViewGroup) rows[2]).getChildCount() > 0);
        for (int p : new int[]{0, 1, 3, 4, 5}) {
            assertNull(rows[p]);
        }
        assertEquals(Collections.singletonList(2), placed);
        AdTestSupport.await(() -> AdTestSupport.server.requestsTo("/t/imp").size() == impressions + 1);

        // row 6 scrolls into view: the next ad goes below it, serving_freq rows after row 2
        assertNull(helper.getAD(6));
        final List<Integer> placedNow = placed;
        AdTestSupport.await(() -> placedNow.size() == 2);
        assertEquals(Integer.valueOf(7), placed.get(1));
        assertTrue(helper.getAD(7) instanceof InstreamADView);
        assertNull(helper.getAD(8));
    }

    @Test
    public void aServingConfigTakenAfterAHelperIsRegisteredDecidesTheHelpersCallbacks() throws Exception {
        final Activity host = startSdk(false);
        final List<String> inactive = new ArrayList<String>();
        StreamHelper first = new StreamHelper(host, "news") {
            @Override
            public void inactive() {
                inactive.add("first");
            }
        };
        first.setListener(position -> position);
        // the next serving config allows no "inactive" callback on stream helpers
        AdManager2 manager = AdManager2.getInstance(host);
        JSONObject config = new JSONObject(ReflectionHelpers.getField(manager, "configJson").toString());
        manager.updateConfig(false, config.put("method_whitelist", new JSONObject().put("StreamHelper", new JSONArray().put("checkIdle"))));
        StreamHelper.getFixPositionStreamHelper(host, "FEED").setListener(position -> position);
        assertEquals(Collections.<String>emptyList(), inactive);
    }

    @Test
    public void theSamePlacementsReportedAfterASessionEndAreTheActiveOnesAgain() throws Exception {
        final Activity host = startSdk(false);
        final AdManager2 manager = AdManager2.getInstance(host);
        final AdCore core = ReflectionHelpers.getField(manager, "core");
        manager.setPlacementArray(new String[]{"FEED"});
        // the app goes to the background: the session ends 2 s after the pause
        I2WAPI.onActivityPause(host);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        AdTestSupport.await(() -> AdTestSupport.server.requestsTo("/base/events").toString().contains("\"session_end\""));
        I2WAPI.onActivityResume(host);

        // the stream is shown again with the same placement: only its group prefetches
        manager.setPlacementArray(new String[]{"FEED"});
        AdTestSupport.await(() -> core.shouldPrefetch(manager.getPlacement("FEED"))
                && !core.shouldPrefetch(manager.getPlacement("OPEN_SPLASH")));
    }

    @Test
    public void streamPositionsFollowThePlacementsFirstPositionFrequencyAndMaximum() throws Exception {
        Activity host = startSdk(false);
        StreamHelper.IStreamPlacementConverter converter = new StreamPlacementConverter(host, "FEED");
        StreamHelper.IStreamPositionManager positions = new StreamPositionManager();
        positions.setStreamMinimumServingPosition(converter.getStreamMinimumServingPosition());
        positions.setStreamMaximumServingPosition(converter.getStreamMaximumServingPosition());

        // list rows are zero-based, min_position and max_position one-based
        assertFalse(positions.isInStreamServingRange(1));
        assertTrue(positions.isInStreamServingRange(2));
        assertTrue(positions.isInStreamServingRange(11));
        assertFalse(positions.isInStreamServingRange(12));
        RequestInfo request = converter.getRequestInfo(0);
        assertFalse(request.isInRange(1));
        assertTrue(request.isInRange(2));
        assertTrue(request.isInRange(11));
        assertFalse(request.isInRange(12));

        // the first request is blocking: its ad goes at the requested row
        RequestInfo first = converter.getRequestInfo(2);
        first.setBlocking(true);
        assertEquals(2, positions.getTargetIndex(first));
        positions.setLastAddedPosition("FEED", 2);

        // frequency 4: the next request goes out from row 2 + 4, and its ad goes below the last
        // visible row, and at least 5 rows below the last ad
        assertEquals(4, converter.getServingFrequency());
        assertFalse(positions.isOverLastAddPosition("FEED", 5, converter.getServingFrequency()));
        assertTrue(positions.isOverLastAddPosition("FEED", 6, converter.getServingFrequency()));
        positions.setLastVisiblePosition(3);
        assertEquals(7, positions.getTargetIndex(converter.getRequestInfo(6)));
        positions.setLastVisiblePosition(8);
        assertEquals(9, positions.getTargetIndex(converter.getRequestInfo(8)));

        // maximum: row 12 would be position 13, past max_position 12
        positions.setLastAddedPosition("FEED", 7);
        positions.setLastVisiblePosition(10);
        assertEquals(-1, positions.getTargetIndex(converter.getRequestInfo(10)));
    }
}
