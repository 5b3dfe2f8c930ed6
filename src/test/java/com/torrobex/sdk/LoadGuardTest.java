package com.torrobex.sdk;

import android.app.Activity;

import com.elderix.sdk.SdkFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoadGuardTest {
    private final List<Integer> errors = new ArrayList<Integer>();

    private int loadError(Activity host) throws Exception {
        errors.clear();
        InterstitialAd ad = new InterstitialAd(host, "OPEN_SPLASH");
        ad.setAdListener(new InterstitialAd.InterstitialAdListener() {
            public void onError(Ad ad, AdError error) { errors.add(error.getErrorCode()); }
            public void onAdLoaded(Ad ad) { }
            public void onInterstitialDisplayed(Ad ad) { }
            public void onInterstitialDismissed(Ad ad) { }
            public void onAdClicked(Ad ad) { }
            public void onAdImpression(Ad ad) { }
            public void onAdMute(Ad ad) { }
            public void onAdUnmute(Ad ad) { }
            public void onVideoStart(Ad ad) { }
            public void onVideoProgress(Ad ad, int position, int duration) { }
            public void onVideoEnd(Ad ad) { }
        });
        ad.loadAd();
        AdTestSupport.await(() -> !errors.isEmpty());
        return errors.get(0);
    }

    @Test
    public void aPlacementInItsGuardTimeGetsNoFillAndAStoppedSdkHibernates() throws Exception {
        AdTestSupport.startServer(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        I2WAPI.init(host, false);
        SdkFacade.setTimeout(host, 60000);
        assertEquals(103, loadError(host));
        SdkFacade.stopAds(host);
        assertEquals(108, loadError(host));
    }
}
