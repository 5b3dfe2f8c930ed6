/*
 * Tests the steps of getting online against a local Gateway and the shared AppServer.
 * GetGateThread reads the gateway's redirect into Global's gateway id and MAC, then posts the
 * portal login. CertifyWifiDogThread sets NetCheck's admit flag from the gateway's answer to a
 * token. NewNetThread times a download and reports it to the server. Each thread body runs on the
 * test thread through run(), and the NetCheck singleton and Global's gateway id are cleared before
 * every test so no result carries over.
 */
package io.cynoto.network;

import io.cynoto.AppTestSupport;
import io.cynoto.TestCynoToApp;
import io.cynoto.bean.NetWorkPrevilege;
import io.cynoto.bean.SpeedURL;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.network.normalconnector.CertifyWifiDogThread;
import io.cynoto.network.normalconnector.GetGateThread;
import io.cynoto.third.gson.Builder;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.net.NetCheck;
import io.cynoto.utils.net.NewNetThread;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import appserver.AppServer;
import gateway.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules getting online rests on: reading the gateway's redirect, the gateway's answer, the speed report. */
@RunWith(RobolectricTestRunner.class)
public class NetCheckTest {
    /**
     * The gateway's own MAC; in the certify test it is also the MAC the request claims.
     */
    static final String MAC = "02:1a:11:f0:00:02";
    private final AppServer server = TestCynoToApp.appServer;
    private Gateway gateway;

    @Before
    public void setUp() throws Exception {
        // Reflection clears NetCheck's singleton and Global's stored gateway id so each test
        // starts with neither.
        ReflectionHelpers.setStaticField(NetCheck.class, "instance", null);
        ReflectionHelpers.setStaticField(Global.class, "mGW_ID", null);
        gateway = new Gateway("GW-0207", MAC, server.baseUrl(), server.baseUrl());
        // Started for each test and stopped in tearDown.
        gateway.start();
        // SharedPreferencesUtils is initialised before the speed helper writes the Wi-Fi keys.
        SharedPreferencesUtils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /**
     * Wraps AppTestSupport.await with the two limits this class passes it.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        AppTestSupport.await(condition, 1500, 20);
    }

    /**
     * Scans every recorded request and keeps the last one with exactly this path; null if none
     * matched.
     */
    private AppServer.Request lastRequest(String path) {
        AppServer.Request last = null;
        for (AppServer.Request request : server.requests) {
            last = request.path.equals(path) ? request : last;
        }
        return last;
    }

    @Test
    public void theGatewaysLocationGivesGwIdMacAndTheGatewayAddressTheLoginPostsTo() throws Exception {
        AppServer.Account account = server.addAccount("13800000015", "secret15", "Rules");
        // The stored network privilege supplies the user and password the portal login sends.
        Global.setNetworkPrivilege(Builder.DEFAULT.getDefaultInstance().fromJson(new JSONObject()
                .put("params", new JSONObject().put("user", account.phone).put("password", account.netPassword))
                .toString(), NetWorkPrevilege.class));
        // without a handler the thread goes on to the portal login itself (CertifyGateThread)
        new GetGateThread(null, gateway.baseUrl() + "/heart", null, 1).run();
        assertEquals("GW-0207", Global.getGwId());
        assertEquals(MAC, Global.getMacId());
        // The portal login is posted after run() returns, so the test waits for the request.
        await(() -> lastRequest("/login/auth") != null);
        Map<String, String> form = lastRequest("/login/auth").form;
        // The gateway address sent is the loopback address the gateway answers on.
        assertEquals("127.0.0.1", form.get("gw_address"));
        assertEquals(gateway.baseUrl().substring(gateway.baseUrl().lastIndexOf(':') + 1), form.get("gw_port"));
        assertEquals("GW-0207", form.get("gw_id"));
        assertEquals(MAC, form.get("mac"));
        assertEquals(account.phone, form.get("user"));
    }

    @Test
    public void onlyTheGatewaysRedirectToThePortalCountsAsOnline() throws Exception {
        server.netTokens.put("t-1", MAC);
        // refuse makes the gateway answer without the portal redirect, so the device must not
        // count as online.
        gateway.refuse = true;
        new CertifyWifiDogThread(null, gateway.baseUrl() + "/wifidog/auth?token=t-1&mac=" + MAC, null, 1, true).run();
        assertFalse(NetCheck.getInstance().isAdmitNet());
        server.netTokens.put("t-2", MAC);
        gateway.refuse = false;
        new CertifyWifiDogThread(null, gateway.baseUrl() + "/wifidog/auth?token=t-2&mac=" + MAC, null, 1, true).run();
        // Admitted only after the redirect, and the gateway now lists the MAC as online.
        assertTrue(NetCheck.getInstance().isAdmitNet());
        assertTrue(gateway.online.contains(MAC));
        // a token is good once
        server.netTokens.put("t-3", "02:00:00:00:00:09");
        // Reset first so a false result below can only come from this third check.
        NetCheck.getInstance().setAdmitNet(false);
        new CertifyWifiDogThread(null, gateway.baseUrl() + "/wifidog/auth?token=t-3&mac=" + MAC, null, 1, true).run();
        assertFalse(NetCheck.getInstance().isAdmitNet());
    }

    /** A speed node serving 150 KB at path, measured on the hall's network (GW-0207). */
    private SpeedURL speedNodeInTheHall(int id, String path) {
        // 150 KB of zero bytes, the payload NewNetThread downloads and times.
        server.files.put(path, new byte[150 * 1024]);
        SpeedURL node = new SpeedURL();
        node.setId(id);
        node.setUrl(server.baseUrl() + path);
        // The stored SSID and its SSID@gateway-id pairing record the network the node is measured
        // on.
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.WIFI_SSID.getValue(), "100hiwifi-Hall");
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.WIFI_SSID_GWID.getValue(), "100hiwifi-Hall@GW-0207");
        return node;
    }

    @Test
    public void theSpeedOfANodeIsReportedOnlyForTheNetworkItWasMeasuredOn() throws Exception {
        SpeedURL node = speedNodeInTheHall(9, "/speed/node2.bin");
        Global.setGwId("GW-9999"); // the device has moved behind another gateway
        server.addAccount("13800000016", "secret16", "Speed");
        // Run while the gateway id does not match the pairing; the count assertion below shows
        // this run sent no report.
        new NewNetThread(Collections.singletonList(node), RuntimeEnvironment.getApplication()).run();
        Global.setGwId("GW-0207");
        new NewNetThread(Collections.singletonList(node), RuntimeEnvironment.getApplication()).run();
        await(() -> server.received("POST", "/speed/report"));
        // Exactly one report, from the matching second run.
        assertEquals(1, server.speedReports.size());
        Map<String, String> report = server.speedReports.get(0);
        assertEquals("GW-0207", report.get("gw_id"));
        // data holds a JSON array string, one object per measured node.
        JSONObject measured = new JSONArray(report.get("data")).getJSONObject(0);
        assertEquals(9, measured.getInt("node_id"));
        // kilobytes per second: 150 KB over at most the test's run time
        assertTrue(measured.getDouble("speed") > 0);
    }

    @Test
    public void theSpeedIsReportedOnADeviceWhoseLocaleWritesADecimalComma() throws Exception {
        SpeedURL node = speedNodeInTheHall(10, "/speed/node3.bin");
        Global.setGwId("GW-0207");
        server.addAccount("13800000017", "secret17", "Komma");
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma. The old default is restored in finally
        // even if the run throws.
        Locale.setDefault(Locale.GERMANY);
        try {
            new NewNetThread(Collections.singletonList(node), RuntimeEnvironment.getApplication()).run();
        } finally {
            Locale.setDefault(locale);
        }
        await(() -> server.received("POST", "/speed/report"));
        // Parsing the data as JSON is the check: a speed written with an unquoted decimal comma
        // would break this parse.
        JSONObject measured = new JSONArray(server.speedReports.get(0).get("data")).getJSONObject(0);
        assertEquals(10, measured.getInt("node_id"));
    }
}
