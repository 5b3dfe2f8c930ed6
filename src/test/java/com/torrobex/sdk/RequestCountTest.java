package com.torrobex.sdk;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** The ad requests of each minute go to the ad server as counts per ad source. */
@RunWith(RobolectricTestRunner.class)
public class RequestCountTest {
    private final List<String> events = new ArrayList<String>();

    @Test
    public void aMinutesRequestsReachTheServerAsCountsOfTheirAdSource() throws Exception {
        AdTestSupport.startServer(true);
        Activity host = AdTestSupport.startedHost();
        AdTestSupport.loadInterstitial(host, events);
        AdTestSupport.loadInterstitial(host, events);
        // a minute on, the batch of the minute's requests goes out with the SDK's events
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        AdTestSupport.await(() -> AdTestSupport.server.requestsTo("/base/events").toString().contains("request_count"));
        String sent = AdTestSupport.server.requestsTo("/base/events").toString();
        assertEquals(sent, 1, sent.split("\"counts\":\\{\"splash\":2\\}", -1).length - 1);
    }
}
