/*
 * A local HTTP server answers the first request with 500 and every later one with 200. A show
 * track for one ad is sent through TrackManager, and the test waits for a cache file whose name
 * starts with m_resend_. Running ResendCacheTask once must then repeat the identical request and
 * delete that file. The server handler threads and the test thread share the hits list.
 */
package cn.com.qualezo.sdk.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import cn.com.qualezo.sdk.TestNetwork;
import cn.com.qualezo.sdk.base.entity.MAdEntity;
import cn.com.qualezo.sdk.base.entity.MInitData;
import cn.com.qualezo.sdk.base.enums.EtType;
import cn.com.qualezo.sdk.net.task.ResendCacheTask;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FilenameFilter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A third-party track that the server refuses is cached, and the resend task sends it again. */
@RunWith(RobolectricTestRunner.class)
public class TrackResendTest {
    /**
     * Request URIs in arrival order; server threads add to it under its own lock.
     */
    private final List<String> hits = new ArrayList<String>();
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void refusedTrackIsCachedThenResentAndRemoved() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                synchronized (hits) {
                    hits.add(exchange.getRequestURI().toString());
                    // The status is chosen after adding, so the first request sees size 1 and gets
                    // 500, and the second gets 200. A length of -1 sends no body.
                    exchange.sendResponseHeaders(hits.size() == 1 ? 500 : 200, -1);
                }
                exchange.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Context context = RuntimeEnvironment.getApplication();
        TestNetwork.wifi(context);

        MAdEntity ad = new MAdEntity();
        HashMap<Integer, ArrayList<String>> tracking = new HashMap<Integer, ArrayList<String>>();
        // The URL holds the .time_span. placeholder; the assertion below expects digits in its
        // place by the time the request arrives, e.g. /imp?t=12345.
        tracking.put(EtType.Show.getValue(), new ArrayList<String>(Arrays.asList(base + "/imp?t=.time_span.")));
        ad.setTrackingList(tracking);
        TrackManager.getInstance(context).sendTrack(context, EtType.Show.getValue(), "tab",
                new MInitData("http://127.0.0.1:1/ad", "http://127.0.0.1:1/track", "pk", "2", "http://127.0.0.1:1/mj"), ad, "", "");

        File[] cached = new File[0];
        // The send is not awaited by this thread, so the test polls every 50 ms, up to 100 times
        // (about 5 s), until the cache file appears.
        for (int i = 0; i < 100 && cached.length == 0; i++) {
            Thread.sleep(50);
            cached = context.getFilesDir().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith("m_resend_");
                }
            });
        }
        // Exactly one cached entry for the one refused URL.
        assertEquals(1, cached.length);
        String first = hits.get(0);
        assertTrue(first, first.matches("/imp\\?t=\\d+"));

        // run() is called directly, and the checks right after it expect the resend to be finished
        // when it returns.
        new ResendCacheTask(context).run();
        // The resent URI must equal the first one character for character, so the resend reuses
        // the stored URL with its time value instead of filling the placeholder again.
        assertEquals(Arrays.asList(first, first), hits);
        // The 200 answer leads to the cache file being removed.
        assertTrue(!cached[0].exists());
    }
}
