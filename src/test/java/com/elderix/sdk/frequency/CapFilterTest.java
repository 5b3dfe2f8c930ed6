/*
 * Checks CapFilter.isBlocked and isInActiveSchedule against ads parsed from JSON. A label cap held
 * by CapManager blocks only inside its time window, and it is persisted through CapSettings. Other
 * ads are blocked by a zero remaining quota, suspension, a past expiry, an unmatched targeting
 * include or a blocked label. A weekly schedule is indexed from Sunday even under a locale whose
 * week starts on Monday.
 */
package com.elderix.sdk.frequency;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.provider.db.CapSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CapFilterTest {
    private static final List<String> NONE = Collections.emptyList();

    /**
     * Ad 3, an image card labelled sports; extra is spliced in before the closing brace, so it
     * must be empty or start with a comma.
     */
    private static AdModel model(String extra) throws Exception {
        return AdModel.fromJson(new JSONObject("{\"id\":3,\"card_type\":\"CARD_IMAGE\",\"labels\":[\"sports\"]" + extra + "}"));
    }

    @Test
    public void aLabelCapBlocksWithinItsWindowOnly() throws Exception {
        CapManager caps = new CapManager(new CapSettings(RuntimeEnvironment.getApplication()));
        Map<Integer, CapManager.CapState> states = new HashMap<Integer, CapManager.CapState>();
        // Keyed by the window of 60 s; the assertions show that two impressions of sports inside
        // that window block the label.
        states.put(60, new CapManager.CapState("sports", 60, 2));
        caps.replaceStates("sports", states);
        AdModel ad = model("");
        long now = 1000000L;

        caps.saveImpressions(3, Collections.singleton("sports"), now);
        // One impression is under the limit of two.
        assertFalse(CapFilter.isBlocked(ad, now, 0, 1, NONE, caps));
        caps.saveImpressions(3, Collections.singleton("sports"), now + 1000);
        // The second impression, one second later, reaches the limit.
        assertTrue(CapFilter.isBlocked(ad, now + 1000, 0, 1, NONE, caps));
        // the 60 s window has passed
        assertFalse(CapFilter.isBlocked(ad, now + 61000, 0, 1, NONE, caps));
        // the saved states load back into a new manager
        CapManager reloaded = new CapManager(new CapSettings(RuntimeEnvironment.getApplication()));
        // A fresh manager on the same settings reports the label capped, so both the state and the
        // saved impressions were stored and read back.
        reloaded.loadStates();
        assertTrue(reloaded.isCapped("sports", now + 1000));
    }

    @Test
    public void limitsQuotaSuspensionExpiryAndTargetingBlock() throws Exception {
        CapManager caps = new CapManager(new CapSettings(RuntimeEnvironment.getApplication()));
        // The real clock is used because the expiry below is computed from it.
        long now = System.currentTimeMillis();
        assertFalse(CapFilter.isBlocked(model(""), now, 0, 1, NONE, caps));
        assertTrue(CapFilter.isBlocked(model(",\"remaining\":0"), now, 0, 1, NONE, caps));
        assertTrue(CapFilter.isBlocked(model(",\"suspended\":true"), now, 0, 1, NONE, caps));
        // An expiry one millisecond in the past is enough to block.
        assertTrue(CapFilter.isBlocked(model(",\"targeting\":{\"expiry_time\":" + (now - 1) + "}"), now, 0, 1, NONE, caps));
        // The fourth isBlocked argument, 1, is what include lists are matched against: include [2]
        // blocks, while include [1] passes.
        assertTrue(CapFilter.isBlocked(model(",\"targeting\":{\"include\":[2]}"), now, 0, 1, NONE, caps));
        assertFalse(CapFilter.isBlocked(model(",\"targeting\":{\"include\":[1]}"), now, 0, 1, NONE, caps));
        // The ad's label is in the blocked-labels list passed in.
        assertTrue(CapFilter.isBlocked(model(",\"label\":\"adult\""), now, 0, 1, Collections.singletonList("adult"), caps));
    }

    @Test
    public void aScheduleIsReadSundayFirstWhereTheWeekStartsOnMonday() throws Exception {
        Locale locale = Locale.getDefault();
        // Germany's locale begins the week on Monday, which would move a Monday-first index by one
        // day.
        Locale.setDefault(Locale.GERMANY);
        try {
            // runs on Saturdays (the seventh day, Sunday first) at 12:00 GMT only
            AdModel ad = model(",\"targeting\":{\"all_day\":false},\"schedule\":[[],[],[],[],[],[],[12]]");
            long saturdayNoon = 1704542400000L; // 2024-01-06 12:00 GMT
            assertTrue(CapFilter.isInActiveSchedule(ad, saturdayNoon));
            // One day later is Sunday noon, the first list, which is empty.
            assertFalse(CapFilter.isInActiveSchedule(ad, saturdayNoon + 24 * 3600000L));
        } finally {
            // The default locale is JVM-wide and is restored so other tests are unaffected.
            Locale.setDefault(locale);
        }
    }
}
