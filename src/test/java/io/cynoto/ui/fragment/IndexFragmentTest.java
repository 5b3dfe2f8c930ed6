/*
 * Exercises the home tab's index page against the in-process AppServer. Tests seed server views
 * such as modules/collect and contents/<id>, log in, start HomeActivity and wait until the index
 * container holds the expected module views. Clicks on each module's image are followed to the
 * activity or Intent they start, and downloads are followed into the download_task table. The ad
 * and splash tests advance time with ShadowLooper and read the shared preferences. The static
 * helpers await and loginAndOpenHome are also imported by UserCenterTest, and setUp clears two
 * static fields before each test.
 */
package io.cynoto.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elderix.sdk.cache.AdManager2;

import io.cynoto.AppTestSupport;
import io.cynoto.TestCynoToApp;
import io.cynoto.bean.Ad;
import io.cynoto.manager.AdManager;
import io.cynoto.manager.TaskManager;
import io.cynoto.ui.activity.appinfo.AppInfoActivity;
import io.cynoto.ui.activity.appinfo.AppTaskTest;
import io.cynoto.utils.Utils;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.db.DBHelper;
import io.cynoto.download.DownloadService;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.LoadingActivity;
import io.cynoto.ui.activity.RecommedActivity;
import io.cynoto.viewbuilder.BaseModule;
import io.cynoto.viewbuilder.ModuleAds;
import io.cynoto.viewbuilder.ModuleBar;
import io.cynoto.viewbuilder.ModuleEyes;
import io.cynoto.viewbuilder.ModuleGoods;
import io.cynoto.viewbuilder.ModuleGrids;
import io.cynoto.viewbuilder.ModuleImage;
import io.cynoto.viewbuilder.ModuleNews;
import io.cynoto.viewbuilder.ModuleNote;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page tab: modules from the server, their contents and the item clicks. */
@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {
    /**
     * The shared test server whose views each test fills before HomeActivity starts.
     */
    private final AppServer server = TestCynoToApp.appServer;

    @Before
    public void setUp() {
        // AdManager2's instance and HomeActivity's showCryital are static, so they would outlive a
        // test inside the same JVM; resetting them gives each test the same start.
        ReflectionHelpers.setStaticField(AdManager2.class, "instance", null);
        ReflectionHelpers.setStaticField(HomeActivity.class, "showCryital", false);
    }

    /**
     * Public so other test classes use the same bounded wait.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        AppTestSupport.await(condition, 1000, 20);
    }

    /** Logs in through the login screen and starts the HomeActivity it opens. */
    public static HomeActivity loginAndOpenHome(AppServer server) throws Exception {
        // AppTestSupport.login returns an Intent, and setup() builds HomeActivity from it up to
        // resumed.
        return Robolectric.buildActivity(HomeActivity.class, AppTestSupport.login(server, "13800000001")).setup().get();
    }

    /**
     * Builds a modules/collect entry with an id, a type and a desc equal to the type; tests pair
     * each id with the contents/<id> view that holds its items.
     */
    private static JSONObject module(int id, String type) throws Exception {
        return new JSONObject().put("id", id).put("type", type).put("desc", type);
    }

    /**
     * Builds a content item whose item_action carries the executor type and uri that a click is
     * expected to act on; params is empty and description copies the title.
     */
    private static JSONObject item(String title, String icon, String type, String uri) throws Exception {
        return new JSONObject().put("title", title).put("icon", icon).put("description", title)
                .put("item_action", new JSONObject().put("type", type).put("uri", uri).put("params", ""));
    }

    /**
     * Reads index_container from the index fragment's view, so it is only valid after HomeActivity
     * is set up.
     */
    private static LinearLayout container(HomeActivity home) {
        return (LinearLayout) home.getSupportFragmentManager().findFragmentById(R.id.index_fragment).getView()
                .findViewById(R.id.index_container);
    }

    /** Whether the container holds n modules and each one's content is bound (its image takes clicks). */
    private static boolean bound(LinearLayout container, int n) {
        // True only when there are exactly n children and each child's module_image takes clicks,
        // which the tests take as a sign its contents were bound. For n = 0 the loop is skipped
        // and the result is whether the container is empty.
        for (int i = 0; i < n; i++) {
            // The count is tested inside the loop too, so a child past the current count is never
            // looked up.
            if (container.getChildCount() != n || !container.getChildAt(i).findViewById(R.id.module_image).hasOnClickListeners()) {
                return false;
            }
        }
        return container.getChildCount() == n;
    }

    /**
     * Drains the application's start queue and then the activity's, recording the class name or,
     * for an Intent without a component, its action and data. Tests also call it only to empty
     * both queues.
     */
    private static List<String> started(HomeActivity home) {
        List<String> started = new ArrayList<String>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString());
        }
        while ((intent = shadowOf(home).getNextStartedActivity()) != null) {
            started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString());
        }
        return started;
    }

    @Test
    public void drawsTheCachedModulesThenTheServersAndAnItemClickOpensItsPage() throws Exception {
        // The returned URL serves as the item icon.
        String icon = server.putImage("/img/ad.png");
        // the modules cached by an earlier run
        DataLoaderMgr.getIndexModuleLoader().refresh(new JSONObject().put("subitems",
                new JSONArray().put(module(7, "single_image"))).toString());
        // The server lists modules 1 and 2, and only module 2 gets an item.
        server.view("modules/collect").add(module(1, "single_image"));
        server.view("modules/collect").add(module(2, "single_image"));
        server.view("contents/2").add(item("page", icon, "webview", server.baseUrl() + "/page.html"));
        final HomeActivity home = loginAndOpenHome(server);
        final LinearLayout container = container(home);
        // Right after setup the container holds one view, drawn from the cached module before the
        // server's list arrives.
        assertEquals(1, container.getChildCount());
        // The wait needs the contents/2 request and a click listener on the second child, since
        // its image only takes clicks once its item is bound.
        await(() -> server.received("GET", "/view/contents/2") && container.getChildCount() == 2
                && container.getChildAt(1).findViewById(R.id.module_image).hasOnClickListeners());
        assertTrue(container.getChildAt(0) instanceof ModuleImage);
        container.getChildAt(1).findViewById(R.id.module_image).performClick();
        // The started Intent is read from the application's queue, not the home activity's.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/page.html", page.getStringExtra("url"));
    }

    @Test
    public void buildsEachModuleTypeTheServerNamesAndATitleBarTitlesItsModule() throws Exception {
        String icon = server.putImage("/img/icon.png");
        // Parallel arrays: the server type at index i must give the view class at the same index;
        // image_gridview and icon_gridview both give ModuleGrids.
        String[] types = {"big_eye_ad_banner", "horizontal_view", "small_eye_ad_banner", "tag_news", "banner_text_list",
                "image_gridview", "single_image", "tow_four_gridview", "icon_gridview"};
        Class<?>[] classes = {ModuleAds.class, ModuleBar.class, ModuleEyes.class, ModuleNote.class, ModuleNews.class,
                ModuleGrids.class, ModuleImage.class, ModuleGoods.class, ModuleGrids.class};
        // Module ids run from 1 to 9, and each gets two items in contents/<id>.
        for (int i = 0; i < types.length; i++) {
            server.view("modules/collect").add(module(i + 1, types[i]));
            for (int j = 0; j < 2; j++) {
                server.view("contents/" + (i + 1)).add(item(types[i] + j, icon, "webview", "/page/" + i + "/" + j));
            }
        }
        // A title_bar module with id 5 is added after the nine. It adds no view of its own, since
        // the container ends with nine children; instead it titles module 5, the banner_text_list
        // at index 4.
        server.view("modules/collect").add(module(5, "title_bar").put("title", "资讯标题")
                .put("item_action", new JSONObject().put("type", "webview").put("uri", "/news").put("params", "")));
        final HomeActivity home = loginAndOpenHome(server);
        final LinearLayout container = container(home);
        // The contents/9 request shows the last module asked for its items.
        await(() -> server.received("GET", "/view/contents/9") && container.getChildCount() == types.length);
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], classes[i], container.getChildAt(i).getClass());
        }
        BaseModule news = (BaseModule) container.getChildAt(4);
        assertTrue(news.isTitleShown());
        assertEquals("资讯标题", news.getmTitleLabel().getText().toString());
        assertEquals(View.VISIBLE, news.findViewById(R.id.layout_title).getVisibility());
        // Child 3 has no title_bar naming it, so its title layout stays hidden.
        assertEquals(View.GONE, container.getChildAt(3).findViewById(R.id.layout_title).getVisibility());
    }

    @Test
    public void modulesOfATypeTheAppDoesNotKnowOrWithoutATypeAreSkippedAndTheOthersDrawn() throws Exception {
        String icon = server.putImage("/img/icon.png");
        server.view("modules/collect").add(module(1, "single_image"));
        // This module has no type key at all.
        server.view("modules/collect").add(new JSONObject().put("id", 2).put("desc", "no type"));
        // video_list is a type missing from the mapping tested above.
        server.view("modules/collect").add(module(3, "video_list"));
        server.view("modules/collect").add(module(4, "single_image"));
        server.view("contents/1").add(item("one", icon, "webview", "/page/1"));
        server.view("contents/4").add(item("four", icon, "webview", "/page/4"));
        final HomeActivity home = loginAndOpenHome(server);
        final LinearLayout container = container(home);
        // Only ids 1 and 4 give views, so the container settles at two children in server order.
        await(() -> server.received("GET", "/view/contents/4") && container.getChildCount() == 2);
        assertTrue(container.getChildAt(0) instanceof ModuleImage);
        assertTrue(container.getChildAt(1) instanceof ModuleImage);
    }

    @Test
    public void anItemsClickRunsTheExecutorOfItsActionType() throws Exception {
        String icon = server.putImage("/img/icon.png");
        // Four executor types with their uri: a relative webview path, an absolute browser
        // address, an activity class name and an app package.
        String[][] actions = {{"webview", "/mobile/page"}, {"browser", "http://www.site.example/a"},
                {"activity", RecommedActivity.class.getName()}, {"app", "zentaria.hi.wifi"}};
        for (int i = 0; i < actions.length; i++) {
            server.view("modules/collect").add(module(i + 1, "single_image"));
            server.view("contents/" + (i + 1)).add(item("item" + i, icon, actions[i][0], actions[i][1]));
        }
        final HomeActivity home = loginAndOpenHome(server);
        final LinearLayout container = container(home);
        // All four modules must take clicks before the first click.
        await(() -> bound(container, actions.length));
        // The list is thrown away; the call only empties the start queues, so each click's Intent
        // is the next one.
        started(home);
        List<Intent> intents = new ArrayList<Intent>();
        for (int i = 0; i < actions.length; i++) {
            container.getChildAt(i).findViewById(R.id.module_image).performClick();
            // Each Intent is taken right after its click, so the list order matches actions.
            intents.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        // a relative page gets the mobile host of the app config
        assertEquals(WebviewActivity.class.getName(), intents.get(0).getComponent().getClassName());
        assertEquals(server.config.getString("mobile") + "/mobile/page", intents.get(0).getStringExtra("url"));
        // The browser executor starts an implicit ACTION_VIEW with the address as data.
        assertEquals(Intent.ACTION_VIEW, intents.get(1).getAction());
        assertEquals("http://www.site.example/a", intents.get(1).getDataString());
        assertEquals(RecommedActivity.class.getName(), intents.get(2).getComponent().getClassName());
        // The app executor's Intent must have the component of the package manager's launch Intent
        // for the package.
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("zentaria.hi.wifi")
                .getComponent(), intents.get(3).getComponent());
    }

    @Test
    public void downloadItemsStartTheirTasksDownloadsAndTheirEndsFreeTheSlotsForALaterDownload() throws Exception {
        // Three app tasks with ids 31 to 33, each with a 64 * 1024 = 65536-byte apk. Each gets a
        // single_image module whose item has a download action with the task id as its uri.
        final String[] links = new String[3];
        for (int i = 0; i < 3; i++) {
            links[i] = AppTaskTest.appTask(server, 31 + i, "com.example.index" + i, 64 * 1024).getString("link");
            server.view("modules/collect").add(module(1 + i, "single_image"));
            server.view("contents/" + (1 + i)).add(item("download", server.putImage("/img/icon.png"), "download", String.valueOf(31 + i)));
        }
        // Task 34 gets no module; its download is started later from its AppInfoActivity.
        final String later = AppTaskTest.appTask(server, 34, "com.example.later", 16 * 1024).getString("link");
        final HomeActivity home = loginAndOpenHome(server);
        final LinearLayout container = container(home);
        // TaskManager must know task 31 before the clicks, since the download items name tasks by
        // id.
        await(() -> TaskManager.instance.getById(31) != null && bound(container, 3));
        // the device has an SD card with free space where the APKs go
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // apkDir is set to null so the APK directory is found again after the storage state
        // change.
        ReflectionHelpers.setStaticField(Utils.class, "apkDir", null);
        // Registers 100000 blocks, 50000 of them free and available, for the storage directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // All three clicks happen before any wait, so the three downloads are asked for together.
        for (int i = 0; i < 3; i++) {
            container.getChildAt(i).findViewById(R.id.module_image).performClick();
        }
        // DownloadService runs each download_task to its end with the whole file, no screen listening
        await(() -> DBHelper.getInstance(home).getStatus(links[0]) == 516 && DBHelper.getInstance(home).getStatus(links[1]) == 516
                && DBHelper.getInstance(home).getStatus(links[2]) == 516);
        // Once all three links reach status 516, the row for the first link gives the local path
        // to compare.
        Cursor cursor = DBHelper.getInstance(home).query("download_task", null, "url = ?", new String[]{links[0]}, null, null, null);
        assertTrue(cursor.moveToNext());
        String path = cursor.getString(cursor.getColumnIndex("local_path"));
        cursor.close();
        // The saved file must equal, byte for byte, the apk the server holds for
        // com.example.index0.
        assertTrue(Arrays.equals(server.apks.get("/apk/com.example.index0.apk"), Files.readAllBytes(new File(path).toPath())));
        // the ended downloads freed their slots: an app task's download runs at once, not waiting
        final AppInfoActivity info = AppTaskTest.openTask(home, 34);
        // This wait is bounded, so a download held back for a free slot would not reach 516 in
        // time.
        info.findViewById(R.id.activity_appinfo_download_framelayout).performClick();
        await(() -> DBHelper.getInstance(home).getStatus(later) == 516);
    }

    /**
     * Counts logged requests whose path equals the given one exactly, so /ad and /ad/report are
     * counted apart.
     */
    private int count(String path) {
        int n = 0;
        for (AppServer.Request request : server.requests) {
            if (request.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theRepeatingHomeAdRequestShowsTheOwnWebAdsAndReportsTheirClose() throws Exception {
        String bottom = server.baseUrl() + "/ad/bottom.html";
        String page = server.baseUrl() + "/ad/page.html";
        // Home ads: source 1 with module 2 goes to the bottom banner and source 1 with module 1
        // opens as a page. The source 2 entry has an empty url and must not be among the opened
        // pages.
        server.homeAds.add(new JSONObject().put("source", 1).put("module", 2).put("url", bottom));
        server.homeAds.add(new JSONObject().put("source", 1).put("module", 1).put("url", page));
        server.homeAds.add(new JSONObject().put("source", 2).put("module", 1).put("url", ""));
        // Two banner ads and one splash ad, as the getAds sizes below expect.
        server.staticAds.add(new JSONObject().put("type", "banner"));
        server.staticAds.add(new JSONObject().put("type", "splash"));
        server.staticAds.add(new JSONObject().put("type", "banner"));
        final HomeActivity home = loginAndOpenHome(server);
        // AdManager's static ads come with the connected-network start
        await(() -> AdManager.instance.getAds(Ad.Type.BANNER).size() == 2);
        assertEquals(1, AdManager.instance.getAds(Ad.Type.SPLASH).size());
        // Empties the start queues, so only starts after the ad request are read below.
        started(home);
        final View banner = home.findViewById(R.id.adbanner_container);
        // The main looper is moved on 10 seconds before the first /ad request is awaited.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        await(() -> count("/ad") == 1 && banner.getVisibility() == View.VISIBLE);
        // The module 2 url is what the adbanner WebView loaded.
        assertEquals(bottom, shadowOf((android.webkit.WebView) home.findViewById(R.id.adbanner)).getLastLoadedUrl());
        List<String> opened = new ArrayList<String>();
        Intent intent;
        // Only WebviewActivity starts are kept, and they must be exactly the module 1 url.
        while ((intent = shadowOf(home).getNextStartedActivity()) != null) {
            if (WebviewActivity.class.getName().equals(intent.getComponent().getClassName())) {
                opened.add(intent.getStringExtra("url"));
            }
        }
        assertEquals(java.util.Collections.singletonList(page), opened);

        // Closing hides the banner as INVISIBLE at once, before any report is awaited.
        home.findViewById(R.id.cancel).performClick();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        await(() -> count("/ad/report") == 1);
        // Each /ad/report request must carry action close and the banner's url in its query.
        for (AppServer.Request request : server.requests) {
            if (request.path.equals("/ad/report")) {
                assertEquals("close", request.query.get("action"));
                assertEquals(bottom, request.query.get("url"));
            }
        }
        // the app config's ad_refresh_time (300 s) later the ads are asked for again
        ShadowLooper.idleMainLooper(server.config.getInt("ad_refresh_time"), TimeUnit.SECONDS);
        // A second /ad request with the banner visible again shows the refresh shows it anew after
        // the close.
        await(() -> count("/ad") == 2 && banner.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theSplashShowsTheAdImageItCachedOnTheStartBeforeAndItsClickOpensThePage() throws Exception {
        // a device with its SD card, where the app keeps its cached files
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The start and end times are one hour before and after now, so the ad is current while
        // the test runs.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA);
        long now = System.currentTimeMillis();
        String image = server.putImage("/splash/ad.png");
        // direct_url is the page a click on the splash is expected to open; the common url is
        // empty.
        server.splashCommon.put("direct_url", server.baseUrl() + "/splash/page.html").put("url", "");
        server.splashAds.add(new JSONObject().put("id", 5).put("url", image).put("show_time", 2000)
                .put("start_time", format.format(new java.util.Date(now - 3600000L)))
                .put("end_time", format.format(new java.util.Date(now + 3600000L))).put("desc", "ad"));
        // 1st start: the home screen's connected-network start fetches the splash data
        loginAndOpenHome(server);
        // The splash loader holds data once the home start has fetched it.
        await(() -> DataLoaderMgr.getSplashLoader().getData() != null);
        // 2nd start: LoaderThread downloads the current ad's image for the next start
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // The loader's stored data is read from the preferences file named by
        // AppServer.PREFERENCES.
        final android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppServer.PREFERENCES, android.content.Context.MODE_PRIVATE);
        // Escaped slashes are turned back into plain ones first, since the stored JSON may write
        // them escaped. The data must then name a path under the cache directory, which shows the
        // image was saved.
        await(() -> server.received("GET", "/splash/ad.png") && prefs.getString("loaderData", "").replace("\\/", "/")
                .contains(io.cynoto.ui.view.ViewBuilderConfig.getCachePath()));
        // 3rd start: the cached image shows, and its click opens the ad's page
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The third LoadingActivity must show the cached image with a click listener on it.
        android.widget.ImageView view = (android.widget.ImageView) splash.findViewById(R.id.loadimage);
        assertTrue(view.hasOnClickListeners());
        view.performClick();
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/splash/page.html", page.getStringExtra("url"));
    }
}
