/*
 * Tests two reasons a load is refused. Right after SdkFacade.setTimeout(host, 60000), a load hears
 * error 103. After SdkFacade.stopAds, it hears error 108. loadError returns the first event a new
 * load adds to the shared list.
 */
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
    private final List<String> events = new ArrayList<String>();

    /** What the listener of a new load hears first. */
    private String loadError(Activity host) throws Exception {
        // The list's current size marks where this load's events begin, so events from earlier
        // loads are skipped. If the load added no event, get throws IndexOutOfBoundsException.
        int heard = events.size();
        AdTestSupport.loadInterstitial(host, events);
        return events.get(heard);
    }

    @Test
    public void aPlacementInItsGuardTimeGetsNoFillAndAStoppedSdkHibernates() throws Exception {
        AdTestSupport.startServer(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        I2WAPI.init(host, false);
        SdkFacade.setTimeout(host, 60000);
        assertEquals("error 103", loadError(host));
        SdkFacade.stopAds(host);
        assertEquals("error 108", loadError(host));
    }
}
