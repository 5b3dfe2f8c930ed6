/*
 * Begins with no active network, starts the SDK host, then switches the shadow to a connected
 * Wi-Fi network and sends the connectivity broadcast. An OPEN_SPLASH interstitial must then load
 * the server's campaign with no error first. Showing it and building the started activity must
 * produce both an impression callback and a request to /t/imp on the server.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The SDK follows the device's connectivity. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkTest {
    private final List<String> events = new ArrayList<String>();

    @Test
    public void anSdkStartedWithoutNetworkLoadsAndShowsAnAdOnceTheWifiComesUp() throws Exception {
        // startServer(true) sets Wi-Fi itself; the next lines override that so the SDK starts
        // offline.
        String campaign = AdTestSupport.startServer(true);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // a Wi-Fi login app starts before the device is online
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity host = AdTestSupport.startedHost();

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Changing the shadow alone does not notify anyone; the SDK learns of the new network only
        // from this broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        InterstitialAd ad = AdTestSupport.loadInterstitial(host, events);
        // Exactly one event, loaded, with no error heard before it.
        assertEquals("[loaded]", events.toString());
        assertEquals(campaign, ad.getCampaignId());

        ad.show(android.R.anim.fade_in, android.R.anim.fade_out);
        // show() only asks the host to start InterstitialAdActivity; the shadow keeps that Intent,
        // and building the activity from it runs its lifecycle.
        Robolectric.buildActivity(InterstitialAdActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Waits for both the listener's impression and at least one request to /t/imp on the
        // server.
        AdTestSupport.await(() -> events.contains("impression") && !AdTestSupport.server.requestsTo("/t/imp").isEmpty());
    }
}
