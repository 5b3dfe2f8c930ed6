/*
 * Checks the query strings that AdRequest builds for events and ad requests, read back with parse
 * into a key-value map. Each test runs on the fake Wi-Fi network. tearDown zeroes the static
 * location in CacheConfig so one test's location does not leak into the next.
 */
package cn.com.qualezo.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.qualezo.sdk.TestNetwork;
import cn.com.qualezo.sdk.base.entity.MAdType;
import cn.com.qualezo.sdk.base.util.CacheConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestNetwork.wifi(context);
    }

    @After
    public void tearDown() {
        CacheConfig.offsetX = 0;
        CacheConfig.offsetY = 0;
    }

    /**
     * Splits on & and then on the first = only, so values keep any later = and stay URL-encoded; a
     * pair without = would throw.
     */
    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv[1]);
        }
        return map;
    }

    @Test
    public void eventParamsDropEmptyValuesAndSendLocationOnlyWhenKnown() {
        // The empty guid leaves no guid key, and no lct key appears before a location is set.
        Map<String, String> noLocation = parse(AdRequest.buildEventParams(context, 3, "", "10,20", "1500"));
        assertEquals("3", noLocation.get("et"));
        assertEquals("WIFI", noLocation.get("net"));
        assertEquals("10,20", noLocation.get("pst"));
        assertFalse(noLocation.containsKey("guid"));
        assertFalse(noLocation.containsKey("lct"));

        CacheConfig.offsetY = 31.2;
        CacheConfig.offsetX = 121.5;
        // lct is offsetY then offsetX, giving 31.2,121.5.
        assertEquals("31.2,121.5", parse(AdRequest.buildEventParams(context, 3, "g", "", "")).get("lct"));
    }

    @Test
    public void adParamsEncodeTheChannelAndPickMimesByType() {
        Map<String, String> video = parse(AdRequest.buildAdRequestParams(context, MAdType.Video, "pk1", 320, 0, "Hi WiFi", 30, 0));
        // The space in the channel is form-encoded as +, and the slash in mime types as %2F.
        assertEquals("Hi+WiFi", video.get("chan"));
        assertEquals("0", video.get("ah"));
        assertEquals("30", video.get("maxdu"));
        assertFalse(video.containsKey("mindu"));
        assertTrue(video.get("mimes").contains("video%2Fmp4"));
        assertEquals("audio%2Fmpeg", parse(AdRequest.buildAdRequestParams(context, MAdType.Audio, "pk1", 1, 1, "c", 0, 0)).get("mimes"));
    }
}
