/*
 * Robolectric tests that drive Home's second tab through getting online. Each test logs a server
 * account in, opens the tab, then fakes Android's Wi-Fi or mobile state and sends a connectivity
 * broadcast. It then polls until the tab's wlan layout, a dialog or the server stub shows the
 * outcome. setUp clears the app's static network state and starts a fresh Gateway for every test,
 * then writes that gateway's heart URL into the server config; openCynotoTab waits for that
 * config, so setUp must run first. tearDown destroys the activity before it stops the gateway.
 */
package io.cynoto.ui.activity.netconnector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.cynoto.AppTestSupport;
import io.cynoto.TestCynoToApp;
import io.cynoto.api.Mobile;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.task.TaskListActivity;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.fragment.BaseFragment;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.utils.net.NetCheck;
import io.cynoto.utils.net.WifiControler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Callable;

import appserver.AppServer;
import gateway.Gateway;
import zentaria.hi.wifi.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Getting online from the cynoto tab: the device joins a Wi-Fi whose gateway (stubs/gateway) runs
 * wifidog in front of the app's server stand-in; the app's check link (heart_url) is pointed at the
 * gateway through the app config the server hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * The device's Wi-Fi MAC. joinWifi puts it in WifiInfo and the Gateway is built with it, and
     * tests look for it in gateway.online, so both sides must use this one value.
     */
    static final String MAC = "02:1a:11:f0:00:01";
    /**
     * Server stub held by the test application. setUp writes heart_url into its config, and the
     * tests add accounts, files, speed settings and app config to it.
     */
    private final AppServer server = TestCynoToApp.appServer;
    /**
     * Built and started again in every setUp and stopped in tearDown; tests set its refuse and
     * portal fields to steer how it answers.
     */
    private Gateway gateway;
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy; it stays null if a
     * test never opened Home.
     */
    private ActivityController<HomeActivity> homeController;

    @Before
    public void setUp() throws Exception {
        // the app keeps the network state in process-wide singletons
        ReflectionHelpers.setStaticField(NetCheck.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiControler.class, "sWifiControler", null);
        // The first test expects Global.getGwId to be GW0001 after getting online, so a gateway id
        // left over from another test must not be there.
        ReflectionHelpers.setStaticField(Global.class, "mGW_ID", null);
        // as Android does before the app starts: the manifest's provider is created (Global.setUser needs it)
        Robolectric.setupContentProvider(io.cynoto.data.provider.UserProvider.class, "cn.hi.wifi.data.provider.UserProvider");
        // GW0001 is the id the first test later reads from Global.getGwId and from the speed
        // report's gw_id; both URL arguments are the server stub's base URL.
        gateway = new Gateway("GW0001", MAC, server.baseUrl(), server.baseUrl());
        gateway.start();
        // This must be set before openCynotoTab, which waits until the app's fetched config
        // carries exactly this heart URL.
        server.config.put("heart_url", gateway.baseUrl() + "/heart");
    }

    @After
    public void tearDown() {
        // Null when a test failed before openCynotoTab built Home, so there is nothing to tear
        // down.
        if (homeController != null) {
            // as Android does when the activity goes: its window goes, and with it the tab's connector thread
            homeController.pause().stop().destroy();
        }
        // The gateway is stopped only after the activity is destroyed, so the connector thread is
        // gone before the gateway it talks to.
        gateway.stop();
    }

    /**
     * Every wait in these tests goes through here, so the 3000 and 20 passed to
     * AppTestSupport.await are set in one place.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        AppTestSupport.await(condition, 3000, 20);
    }

    /** Logs in with the given net time left (seconds) and points, opens Home and its cynoto tab. */
    private HomeActivity openCynotoTab(long netEnd, int points) throws Exception {
        // INTERNET is a normal permission: a device grants it at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET");
        // Every test uses the same phone. net_end is time left in seconds and v_score is the
        // points; the auto-exchange test checks both after buying a day.
        AppServer.Account account = server.addAccount("13800000014", "secret14", "Online");
        account.profile.put("net_end", netEnd).put("v_score", points);
        // setup takes Home through create, start and resume, using the intent AppTestSupport.login
        // builds for this phone.
        homeController = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.login(server, "13800000014")).setup();
        final HomeActivity home = homeController.get();
        final RadioGroup tabs = (RadioGroup) home.findViewById(R.id.main_radio_group);
        // the check link reaches the app with the config it fetches once online (RefreshAppConfig)
        await(() -> tabs.getChildCount() == 6 && gateway.baseUrl().concat("/heart").equals(Global.getAppConfig().getHeartUrl())
                && Global.getUser() != null);
        // Child 1 is the second tab button, the one whose fragment cynoto() looks up.
        tabs.getChildAt(1).performClick();
        await(() -> cynoto(home).isVisible());
        return home;
    }

    /**
     * Looks the tab's fragment up by its container id. Callers use its view, which exists only
     * once the fragment has been created.
     */
    static Fragment cynoto(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.cynoto_fragment);
    }

    /**
     * The wlan layout inside the tab; the tests read its getCurrentStatus and its labels.
     */
    static WlanLayout wlan(HomeActivity home) {
        return (WlanLayout) cynoto(home).getView().findViewById(R.id.wlanview_body);
    }

    /**
     * The status line the tab shows above the wlan layout.
     */
    static String wlanStatus(HomeActivity home) {
        return ((TextView) cynoto(home).getView().findViewById(R.id.wlan_status)).getText().toString();
    }

    /** The device joins ssid (a Wi-Fi whose gateway is this machine) and Android broadcasts the change. */
    static void joinWifi(String ssid, String bssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Everything the app can read is set before the broadcast at the end: connection info,
        // scan results, DHCP and the active network. The receiver therefore sees one consistent
        // Wi-Fi.
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setMacAddress(MAC);
        shadowOf(info).setRssi(-55);
        shadowOf(wifiManager).setConnectionInfo(info);
        android.net.wifi.ScanResult ap = new android.net.wifi.ScanResult();
        ap.SSID = ssid;
        ap.BSSID = bssid;
        ap.capabilities = "[ESS]";
        ap.level = -55;
        ap.frequency = 2437;
        // One open access point (only [ESS], no security flags) with the connection's SSID and
        // BSSID, at 2437 MHz (channel 6) and -55 dBm.
        shadowOf(wifiManager).setScanResults(new java.util.ArrayList<android.net.wifi.ScanResult>(java.util.Collections.singletonList(ap)));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, as Android packs it (little-endian)
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available network of TYPE_WIFI with subtype 0; it becomes the active
        // network below.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The extra info carries the SSID in double quotes, the form Android uses, so "Lobby" is
        // stored as "\"Lobby\"".
        shadowOf(wifi).setExtraInfo("\"" + ssid + "\"");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The broadcast is what wakes the app's network watcher; nothing the app reads changes
        // after it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void aRefusingGatewayShowsTheCodesMessageThenOneKeyGetsOnlineAndTestsTheSpeed() throws Exception {
        // 3 * 3600 + 1800 = 12600 s, three and a half hours, which the success view later shows as
        // 3 with the hour unit.
        final HomeActivity home = openCynotoTab(3 * 3600 + 1800, 0);
        assertEquals("未上网", wlanStatus(home));
        // The speed config lists one node, id 7, whose URL serves this 200 KiB file. The report
        // checked at the end must carry node_id 7.
        server.files.put("/speed/node1.bin", new byte[200 * 1024]);
        server.speedConfig.put("status", 1).put("report_rule", new JSONObject().put("type", 1))
                .put("nodes", new JSONArray().put(new JSONObject().put("id", 7).put("url", server.baseUrl() + "/speed/node1.bin")));
        // With refuse on, the gateway turns the auth call down, so the automatic attempt on
        // joining fails.
        gateway.refuse = true;
        // the network watcher sees the own network and the app tries to get online at once
        joinWifi("100hiwifi-Lobby", "aa:bb:cc:00:00:01");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The gateway's last request must be the token auth call. The whole request list is the
        // failure message so that a failure shows every request.
        assertTrue(gateway.requests.toString(), gateway.requests.get(gateway.requests.size() - 1).startsWith("/wifidog/auth?token="));
        assertEquals(home.getString(R.string.err_dialog_msg_connecting_normal_certify_dog),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // After the refusal the layout falls back to the one-key status, whose button the test
        // presses next.
        assertEquals(WlanLayout.STATUS_ONEKEY_TO_NET, wlan(home).getCurrentStatus());
        ShadowDialog.getLatestDialog().dismiss();

        // Refuse is turned off before the manual retry, so the moon button's attempt is accepted.
        gateway.refuse = false;
        wlan(home).findViewById(R.id.wlan_moon).performClick();
        await(() -> wlan(home).getCurrentStatus() == WlanLayout.STATUS_NET_CONNECTED);
        // Being online is checked on both sides: the gateway lists the MAC and the app stores the
        // gateway's id.
        assertTrue(gateway.online.contains(MAC));
        assertEquals("GW0001", Global.getGwId());
        assertEquals(BaseFragment.WLAN_ENJOYING, wlanStatus(home));
        assertEquals(View.VISIBLE, wlan(home).findViewById(R.id.net_success_view).getVisibility());
        assertEquals("3", ((TextView) wlan(home).findViewById(R.id.days)).getText().toString());
        assertEquals("小时", ((TextView) wlan(home).findViewById(R.id.days_text)).getText().toString());
        // online: the check link passes the gateway, and the speed test reports the node's speed
        await(() -> server.speedReports.size() == 1);
        Map<String, String> report = server.speedReports.get(0);
        assertEquals("GW0001", report.get("gw_id"));
        JSONObject node = new JSONArray(report.get("data")).getJSONObject(0);
        assertEquals(7, node.getInt("node_id"));
        // Any positive speed passes, since the measured value depends on the machine.
        assertTrue(node.getDouble("speed") > 0);
    }

    /**
     * Waits with peek, which leaves the intent queued, then takes it with get, which removes it.
     * Successive calls therefore return successive starts.
     */
    static Intent nextStarted(final HomeActivity home) throws Exception {
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void theCynotoTabShowsTheWifiStateAndOpensTheBuyEarnAndExchangePages() throws Exception {
        final HomeActivity home = openCynotoTab(3600, 0);
        // With no Wi-Fi joined yet, the moon button shows the connect label.
        assertEquals(WlanLayout.CONNECT_WLAN, ((TextView) wlan(home).findViewById(R.id.wlan_moon)).getText().toString());
        View tab = cynoto(home).getView();
        // nextStarted consumes each click's intent, so each check sees only the start caused by
        // the click just before it.
        tab.findViewById(R.id.buy).performClick();
        Intent buy = nextStarted(home);
        assertEquals(WebviewActivity.class.getName(), buy.getComponent().getClassName());
        // The buy page's URL is the pay_url from the config the server hands out.
        assertEquals(server.config.getString("pay_url"), buy.getStringExtra("url"));
        tab.findViewById(R.id.get).performClick();
        assertEquals(TaskListActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        tab.findViewById(R.id.exchange).performClick();
        Intent exchange = nextStarted(home);
        assertEquals(WebviewActivity.class.getName(), exchange.getComponent().getClassName());
        assertEquals(Mobile.CHARGE.getUrl(), exchange.getStringExtra("url"));
    }

    @Test
    public void theTelecomPortalRunsUpToItsCodedHostAndEndsInTheCongestionMessage() throws Exception {
        // an operator (ChinaNet) hotspot: its gateway sends the check link to the operator's host the code names
        server.config.put("wifi_tag", new JSONArray().put("100hiwifi").put("ChinaNet-DFDN"));
        // Reading the constant through reflection keeps the gateway's portal in step with
        // DafengCheckWifiThread without copying the link. The wifi_tag list above adds the prefix
        // that the joined SSID starts with.
        gateway.portal = ReflectionHelpers.getStaticField(DafengCheckWifiThread.class, "TELCOM_CHECKLINK");
        final HomeActivity home = openCynotoTab(3600, 0);
        joinWifi("ChinaNet-DFDN-Lobby", "aa:bb:cc:00:00:02");
        // The attempt ends in an AlertDialog whose title, not message, is checked.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(home.getString(R.string.err_dialog_title_connect_to_internet_congestion),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // the privilege was asked for each of the three tries at the operator's login page
        int asked = 0;
        // Only privilege requests for this SSID count. The check is a lower bound, so extra calls
        // do not fail the test.
        for (AppServer.Request request : server.requests) {
            asked += request.path.equals("/user/privilege1/network") && "ChinaNet-DFDN-Lobby".equals(request.query.get("ssid")) ? 1 : 0;
        }
        assertTrue(String.valueOf(asked), asked >= 3);
        // After the failure the layout offers the one-key button again.
        assertEquals(WlanLayout.STATUS_ONEKEY_TO_NET, wlan(home).getCurrentStatus());
    }

    @Test
    public void withNoTimeLeftAndPointsEnoughTheAutoExchangeBuysADayAndGetsOnline() throws Exception {
        // No time left and 500 points, so joining leads to the exchange offer instead of going
        // online.
        final HomeActivity home = openCynotoTab(0, 500);
        joinWifi("100hiwifi-Lobby", "aa:bb:cc:00:00:01");
        // The offer is a DialogADView, and the layout reports the no-time status while it is
        // shown.
        await(() -> ShadowDialog.getLatestDialog() instanceof DialogADView && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(WlanLayout.STATUS_NO_TIME_ENABLE_CHARGE, wlan(home).getCurrentStatus());
        // The positive button accepts the exchange of points for a day.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        await(() -> wlan(home).getCurrentStatus() == WlanLayout.STATUS_NET_CONNECTED);
        AppServer.Account account = server.account("13800000014");
        // Points drop by exactly the server's dayScore, and net_end goes from 0 to 86400, one day
        // in seconds.
        assertEquals(500 - server.dayScore, account.profile.getInt("v_score"));
        assertEquals(86400, account.profile.getLong("net_end"));
        assertTrue(gateway.online.contains(MAC));
    }

    @Test
    public void theNetworkWatcherFollowsMobileNoNetAndTheOwnWifi() throws Exception {
        // 2 * 86400 + 3600 + 1800 = 178200 s. The view shows the whole days and hours, 2 and 1,
        // and drops the 30 minutes.
        final HomeActivity home = openCynotoTab(2 * 86400 + 3600 + 1800, 0);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile type with subtype 13, Android's LTE network type. The name is set by reflection
        // because newInstance takes none.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mSubtypeName", "LTE");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the connector's timer checks the network and refreshes the tab
        await(() -> "移动数据上网中".equals(wlanStatus(home)));
        assertEquals(NetCheck.NetState.MOBILE_NET, NetCheck.getInstance().getState());
        // On mobile data NetCheck stops downloads; the Wi-Fi part below checks that they resume.
        assertTrue(NetCheck.getInstance().isStopDownload());
        // A null active network is Android's way of saying there is no connection, which NetCheck
        // maps to NO_NET.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> "未上网".equals(wlanStatus(home)));
        assertEquals(NetCheck.NetState.NO_NET, NetCheck.getInstance().getState());
        // back on the own Wi-Fi: downloads may resume and the app gets online through the gateway by itself
        joinWifi("100hiwifi-Lobby", "aa:bb:cc:00:00:01");
        // The gateway is not refusing here, so joining alone reaches the connected status without
        // a click.
        await(() -> wlan(home).getCurrentStatus() == WlanLayout.STATUS_NET_CONNECTED);
        assertEquals(NetCheck.NetState.WIFI_NET, NetCheck.getInstance().getState());
        assertTrue(!NetCheck.getInstance().isStopDownload());
        assertEquals(BaseFragment.WLAN_ENJOYING, wlanStatus(home));
        // two days and an hour left: the success view's labels read 2 天 1 小时
        String[] shown = new String[5];
        // The ids follow the order of the expected array string below, so it compares all five
        // labels in one assertion.
        int[] ids = {R.id.days, R.id.days_text, R.id.hours, R.id.hours_text, R.id.net_status};
        for (int i = 0; i < ids.length; i++) {
            shown[i] = ((TextView) wlan(home).findViewById(ids[i])).getText().toString();
        }
        assertEquals("[2, 天, 1, 小时, 上网中]", java.util.Arrays.toString(shown));
    }
}
