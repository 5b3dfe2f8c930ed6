package com.torrobex.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.config.SdkConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A fresh ad server and SDK for each test; SdkConfig.CONFIG_URL points the SDK at the server. */
public final class AdTestSupport {
    public static AdServer server;
    /** The position the last onVideoProgress of an interstitial from loadInterstitial reported. */
    public static volatile int videoPosition;

    /** Starts a new server with OPEN_SPLASH in group "splash" and one image campaign for it when withCampaign. */
    public static String startServer(boolean withCampaign) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new AdServer();
        server.start();
        server.addPlacement("OPEN_SPLASH", "splash", null);
        SdkConfig.CONFIG_URL = server.configUrl();
        // The device is on WiFi: on mobile data the SDK prefetches no campaign unless its config allows it.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ReflectionHelpers.setStaticField(AdManager2.class, "instance", null);
        if (withCampaign) {
            Map<String, String> texts = Collections.emptyMap();
            return server.addCampaign("splash", "CARD_IMAGE", texts, new String[]{"image1"}, server.configUrl() + "/landing");
        }
        return null;
    }

    /**
     * Runs the main looper until condition holds, for at most twenty seconds; the SDK's clock
     * (SystemClock, which its timeouts use) moves on with the real time.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** A host Activity that has started the SDK (I2WAPI.init) and reported itself resumed, as the app's Home does. */
    public static Activity startedHost() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        I2WAPI.init(host, false);
        I2WAPI.onActivityResume(host);
        return host;
    }

    /**
     * A new OPEN_SPLASH interstitial whose listener writes what it hears into events ("loaded", "error 103",
     * "displayed", "dismissed", "clicked", "impression", "video start"); loadAd runs until the next one is heard.
     */
    public static InterstitialAd loadInterstitial(Activity host, final List<String> events) throws Exception {
        InterstitialAd ad = new InterstitialAd(host, "OPEN_SPLASH");
        ad.setAdListener(new InterstitialAd.InterstitialAdListener() {
            public void onError(Ad ad, AdError error) { events.add("error " + error.getErrorCode()); }
            public void onAdLoaded(Ad ad) { events.add("loaded"); }
            public void onInterstitialDisplayed(Ad ad) { events.add("displayed"); }
            public void onInterstitialDismissed(Ad ad) { events.add("dismissed"); }
            public void onAdClicked(Ad ad) { events.add("clicked"); }
            public void onAdImpression(Ad ad) { events.add("impression"); }
            public void onAdMute(Ad ad) { }
            public void onAdUnmute(Ad ad) { }
            public void onVideoStart(Ad ad) { events.add("video start"); }
            public void onVideoProgress(Ad ad, int duration, int position) { videoPosition = position; }
            public void onVideoEnd(Ad ad) { }
        });
        final int heard = events.size();
        ad.loadAd();
        await(() -> events.size() > heard);
        return ad;
    }

    /** A listener of a native or display ad that writes what it hears into events, each word after prefix. */
    public static __AdListener recorder(final List<String> events, final String prefix) {
        return new __AdListener() {
            public void onError(AdError error) { events.add(prefix + "error " + error.getErrorCode()); }
            public void onAdLoaded() { events.add(prefix + "loaded"); }
            public void onAdClicked() { events.add(prefix + "clicked"); }
            public void onAdImpression() { events.add(prefix + "impression"); }
            public void onAdMute() { }
            public void onAdUnmute() { }
            public void onVideoStart() { }
            public void onVideoEnd() { }
            public void onVideoProgress(int current, int total) { }
        };
    }
}
