/*
 * Covers three global SDK switches where the SDK reads them. Debug mode changes the host of a
 * full-screen ad's first request. Log mode decides whether MLogUtil appends to its buffer.
 * Enabling LBS makes a full-screen start begin location work and copy the last known location into
 * CacheConfig. For host checks, a proxy selector records each URI's host and sends the connection
 * to a loopback socket that accepts and closes at once, so the load fails and the failure callback
 * ends the wait.
 */
package cn.com.qualezo.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cn.com.qualezo.sdk.TestNetwork;
import cn.com.qualezo.sdk.base.util.CacheConfig;
import cn.com.qualezo.sdk.location.LbsManager;
import cn.com.qualezo.sdk.show.api.MplusFsListener;
import cn.com.qualezo.sdk.show.api.MplusFullScreen;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK's global switches, seen where the SDK reads them. Every request is routed through a proxy
 * on this machine that only records where it was headed, so no request leaves the machine.
 */
@RunWith(RobolectricTestRunner.class)
public class MplusManagerTest {
    /**
     * Filled from select(), which may run on threads other than the test's, hence the synchronized
     * wrapper.
     */
    private final List<String> hosts = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Taken at construction so tearDown can put back the JVM-wide selector; otherwise later tests
     * would keep routing through a closed socket.
     */
    private final ProxySelector original = ProxySelector.getDefault();
    private ServerSocket proxy;

    @After
    public void tearDown() throws IOException {
        ProxySelector.setDefault(original);
        // Both switches are static, so they are reset here to keep them from leaking into other
        // tests in the same JVM.
        MplusManager.setDebugMode(false);
        MplusManager.setLogMode(false);
        // Only the debug test opens a proxy; it is null in the other test.
        if (proxy != null) proxy.close();
    }

    /**
     * Starts a full-screen ad for placement 200062 and waits for exactly one failure callback.
     * Each round idles the main looper so posted callbacks are delivered, then sleeps 50 ms, for
     * at most 300 rounds (about 15 s).
     */
    private void loadFullScreen(Activity activity) throws Exception {
        final AtomicInteger failures = new AtomicInteger();
        MplusFullScreen fs = new MplusFullScreen(activity, "200062");
        fs.setAdFsListener(new MplusFsListener() {
            public void onDisplayFullScreenAd() { }
            public void onReceiveFullScreenAd() { }
            public void onFailedToReceiveFullScreenAd() { failures.incrementAndGet(); }
            public void onFinishFullScreenAd() { }
            public void onClickFullScreenAd() { }
            public void onEndFullScreenLandpage() { }
            public void onStartFullScreenLandPage() { }
        });
        fs.start();
        for (int i = 0; i < 300 && failures.get() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, failures.get());
    }

    @Test
    public void debugModeChoosesTheDebugInitHost() throws Exception {
        // Port 0, backlog 50, bound to loopback only.
        proxy = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        // Closes every accepted connection at once; the loop ends when tearDown closes the socket
        // and accept throws.
        new Thread() {
            @Override
            public void run() {
                try {
                    while (true) proxy.accept().close();
                } catch (IOException closed) {
                }
            }
        }.start();
        final Proxy local = new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The host is recorded here, before any connection, so the intended target is
                // known even though the request never gets there.
                hosts.add(uri.getHost());
                return Collections.singletonList(local);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestNetwork.wifi(activity);
        loadFullScreen(activity);
        // Index 0 is the host of the first request of the load.
        assertEquals("adserver.example", hosts.get(0));

        // Cleared so that index 0 again means the first host of the next load.
        hosts.clear();
        MplusManager.setDebugMode(true);
        loadFullScreen(activity);
        // With debug mode on, the same load goes first to an IP-literal host instead.
        assertEquals("203.0.113.10", hosts.get(0));
    }

    @Test
    public void logModeGatesTheLogAndLbsGatesLocation() throws Exception {
        MplusManager.setLogMode(false);
        // The buffer is shared static state, so the test measures its length first instead of
        // expecting it to be empty.
        int before = MLogUtil.getSb().length();
        MLogUtil.addLog("off");
        assertEquals(before, MLogUtil.getSb().length());
        MplusManager.setLogMode(true);
        MLogUtil.addLog("on");
        // Each entry is appended with a trailing newline.
        assertTrue(MLogUtil.getSb().toString().endsWith("on\n"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        // The network provider is enabled, has a last known fix, and coarse location permission is
        // granted, so only the LBS switch decides the outcome.
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Shadows.shadowOf(activity.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");

        // The flag is static and may still be set from an earlier test.
        LbsManager.started = false;
        MplusManager.setEnableLbs(false);
        new MplusFullScreen(activity, "200062").start();
        // Checked right after start() with no looper run, so the LBS decision is expected to
        // happen inside start() itself.
        assertFalse(LbsManager.started);
        MplusManager.setEnableLbs(true);
        new MplusFullScreen(activity, "200062").start();
        assertTrue(LbsManager.started);
        // offsetX receives the longitude and offsetY the latitude; a delta of 0 demands exact
        // copies.
        assertEquals(121.5, CacheConfig.offsetX, 0);
        assertEquals(31.2, CacheConfig.offsetY, 0);
    }
}
