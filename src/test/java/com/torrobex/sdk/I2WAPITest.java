/*
 * Tests that I2WAPI.init fetches the SDK's remote resources, and that after pauses the session_end
 * event comes only once the end-of-session delay has passed. events returns the posted event
 * requests whose text contains the given type in quotes.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class I2WAPITest {

    @Test
    public void initUpdatesTheConfigAndPauseEndsTheSessionAfterTheDelay() throws Exception {
        AdTestSupport.startServer(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        I2WAPI.init(host, false);
        // config, placement hierarchy, ad source, the provider's script and its ad list, the assets zip
        AdTestSupport.await(() -> !AdTestSupport.server.requestsTo("/adlist").isEmpty()
                && !AdTestSupport.server.requestsTo("/assets.zip").isEmpty());
        assertTrue(!AdTestSupport.server.requestsTo("/base/").isEmpty());

        I2WAPI.onActivityResume(host);
        I2WAPI.onActivityPause(host);
        I2WAPI.onActivityResume(host);
        I2WAPI.onActivityPause(host);
        // After two quick resume and pause pairs, no session_end is sent within 1900 ms of the
        // last pause. Another 200 ms brings it, so the delay falls between 1900 and 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(events("session_end").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AdTestSupport.await(() -> !events("session_end").isEmpty());
    }

    private static java.util.List<String> events(String type) {
        java.util.List<String> found = new java.util.ArrayList<String>();
        for (String r : AdTestSupport.server.requestsTo("/base/events")) {
            // Any quoted occurrence of the type counts, not only the event's type field.
            if (r.contains("\"" + type + "\"")) {
                found.add(r);
            }
        }
        return found;
    }
}
