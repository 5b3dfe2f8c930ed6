/*
 * Drives Home's video tab against the AppServer that TestCynoToApp starts and resets, which each
 * test fills with categories, sub-categories, items, live channels or search counts before opening
 * any screen. The static helpers build the JSON shapes the server hands back, log in, select the
 * fourth radio button of Home and wait until a category page's grid has rows. Assertions look at
 * the views and also at server.requests, always from an index taken just before the action, so
 * only requests made after it count. The tab list is cached under "video_tab" in the "cynoto"
 * shared preferences, and two tests put a list there before Home opens.
 */
package io.cynoto.video;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RadioGroup;

import io.cynoto.AppTestSupport;
import io.cynoto.TestCynoToApp;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.fragment.VideoFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static io.cynoto.AppTestSupport.await;
import static io.cynoto.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The video tab of Home: its categories from the server, each page's grid and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    /**
     * The one server shared by the whole JVM; tests add to its lists and maps and read back what
     * it received.
     */
    private final AppServer server = TestCynoToApp.appServer;

    /**
     * Uses cid as both cid and pcid, and gives empty img1 and img4 so no image has to load; type
     * is a string, as the server sends it.
     */
    static JSONObject item(String cid, String vid, String title, String type) throws Exception {
        JSONObject images = new JSONObject().put("img1", "").put("img4", "");
        return new JSONObject().put("vid", vid).put("cid", cid).put("pcid", cid).put("title", title)
                .put("type", type).put("images", images);
    }

    /**
     * nick_name and icon are empty; a category needs only cid and name to become a tab.
     */
    static JSONObject category(String cid, String name) throws Exception {
        return new JSONObject().put("cid", cid).put("name", name).put("nick_name", "").put("icon", "");
    }

    private HomeActivity openVideoTab() throws Exception {
        return openVideoTab(server);
    }

    /** Logs in through the login screen and opens Home's video tab. */
    static HomeActivity openVideoTab(AppServer server) throws Exception {
        // Index 3 of main_radio_group is the video tab; the click happens after login, once Home
        // is up.
        HomeActivity home = openHome(server);
        ((RadioGroup) home.findViewById(R.id.main_radio_group)).getChildAt(3).performClick();
        return home;
    }

    /** Logs in through the login screen and opens Home once it shows its tabs. */
    static HomeActivity openHome(AppServer server) throws Exception {
        // The check keeps a second call in the same test, as when a test opens Home twice, from
        // adding the account again.
        if (server.account("13800000031") == null) {
            server.addAccount("13800000031", "secret1", "Viewer");
        }
        return AppTestSupport.openHome(server, "13800000031");
    }

    /** The grid of the category page the pager shows at index, once it has rows. */
    static AbsListView grid(final VideoFragment video, final int index) throws Exception {
        final ViewPager pager = (ViewPager) video.getView().findViewById(R.id.pager);
        ((TabPageIndicator) video.getView().findViewById(R.id.indicator)).setCurrentItem(index);
        // Pages build their views and load rows asynchronously, so this waits for both the page
        // view and at least one child row; callers then tap getChildAt(0), which would be null on
        // an empty grid.
        await(() -> video.mLists.get(index).getView() != null
                && ((AbsListView) video.mLists.get(index).getView().findViewById(R.id.test_grid_view)).getChildCount() > 0);
        return (AbsListView) video.mLists.get(index).getView().findViewById(R.id.test_grid_view);
    }

    @Test
    public void theTabsComeFromTheServerAndTheGridsOpenTheirScreens() throws Exception {
        // Four categories give five pages, because the pager puts a recommendation page at index
        // 0: "1" is at 1, Variety at 2, Sport at 3 and Live at 4.
        server.videoCategories.add(category("1", "电影"));
        server.videoCategories.add(category(VideoCid.Variety, "综艺"));
        server.videoCategories.add(category(VideoCid.Sport, "体育"));
        server.videoCategories.add(category(VideoCid.Live, "直播"));
        server.videoItems("1").add(item("1", "v100", "Film One", "1"));
        // Variety and Sport pages list sub-categories, so their cells open a programme list with
        // the sub-category's cid rather than a player.
        server.videoSubCategories.put(VideoCid.Variety, new java.util.concurrent.CopyOnWriteArrayList<JSONObject>(
                java.util.Arrays.asList(category("161", "真人秀"))));
        server.videoSubCategories.put(VideoCid.Sport, new java.util.concurrent.CopyOnWriteArrayList<JSONObject>(
                java.util.Arrays.asList(category("81", "足球"))));
        server.liveChannels.add(new JSONObject().put("tid", "t1").put("name", "Channel One").put("title", "News")
                .put("title2", "Weather").put("pic", "").put("icon", ""));
        HomeActivity home = openVideoTab();
        final VideoFragment video = (VideoFragment) home.getSupportFragmentManager().findFragmentById(R.id.video_fragment);
        // The tabs arrive from the server after the tab opens, so the list of five pages is
        // awaited rather than asserted at once.
        await(() -> video.mLists.size() == 5);
        ViewPager pager = (ViewPager) video.getView().findViewById(R.id.pager);
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        assertTrue(video.mLists.get(0) instanceof RecommendationFragment);
        assertEquals("综艺", pager.getAdapter().getPageTitle(2));
        assertEquals(VideoCid.Variety, video.mLists.get(2).getArguments().getString("cid"));
        // The cached value is the server's category list written back as a JSON array, without the
        // recommendation page.
        assertEquals(new JSONArray(server.videoCategories).toString(), home.getSharedPreferences("cynoto",
                Context.MODE_PRIVATE).getString("video_tab", null));

        // Page 1 holds film items, so its first cell opens the player with that item's vid.
        grid(video, 1).getChildAt(0).findViewById(R.id.main).performClick();
        Intent play = started(home, BesTVPlayActivity.class);
        assertEquals("v100", play.getStringExtra("vid"));
        grid(video, 2).getChildAt(0).findViewById(R.id.main).performClick();
        Intent variety = started(home, BesTVProgramListActivity.class);
        assertEquals("161", variety.getStringExtra("cid"));
        // Sport opens the same list screen as Variety but flags it with is_sport.
        grid(video, 3).getChildAt(0).findViewById(R.id.main).performClick();
        Intent sport = started(home, BesTVProgramListActivity.class);
        assertEquals("81", sport.getStringExtra("cid"));
        assertTrue(sport.getBooleanExtra("is_sport", false));
        // The live page shows liveChannels, and its cell passes the channel's tid to the live
        // player.
        grid(video, 4).getChildAt(0).findViewById(R.id.main).performClick();
        Intent live = started(home, BesTVPlayLiveActivity.class);
        assertEquals("t1", live.getStringExtra("tid"));
    }

    /** page_index of each /bst/category request for cid since from. */
    private List<String> pagesAsked(int from, String cid) {
        List<String> pages = new java.util.ArrayList<String>();
        // from is an earlier size of server.requests, so this view holds only the requests that
        // came after it.
        for (AppServer.Request request : server.requests.subList(from, server.requests.size())) {
            if (request.path.equals("/bst/category") && cid.equals(request.query.get("cid"))) {
                pages.add(request.query.get("page_index"));
            }
        }
        return pages;
    }

    @Test
    public void theProgrammeListPagesTheCategoryAndPullRefreshesIt() throws Exception {
        server.videoCategories.add(category(VideoCid.Variety, "综艺"));
        server.videoSubCategories.put(VideoCid.Variety, new java.util.concurrent.CopyOnWriteArrayList<JSONObject>(
                java.util.Arrays.asList(category("161", "真人秀"))));
        // Twenty items trace the paging: page 1 brings 15, page 2 the other 5, and page 3 comes
        // back empty and stops it.
        for (int i = 1; i <= 20; i++) {
            server.videoItems("161").add(item("161", "v16" + i, "Show " + i, "1"));
        }
        HomeActivity home = openVideoTab();
        final VideoFragment video = (VideoFragment) home.getSupportFragmentManager().findFragmentById(R.id.video_fragment);
        await(() -> video.mLists.size() == 2);
        grid(video, 1).getChildAt(0).findViewById(R.id.main).performClick();
        // Taken before the list screen is built, so its first page-1 request is counted as index
        // 0.
        int from = server.requests.size();
        BesTVProgramListActivity list = Robolectric.buildActivity(BesTVProgramListActivity.class,
                started(home, BesTVProgramListActivity.class)).setup().get();
        assertEquals("真人秀", ((android.widget.TextView) list.findViewById(R.id.header_title)).getText().toString());
        final android.widget.GridView grid = (android.widget.GridView) list.findViewById(R.id.test_grid_view);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 15);
        // scrolling onto the last row loads the next page, until a page comes back empty
        grid.setSelection(14);
        await(() -> grid.getAdapter().getCount() == 20);
        grid.setSelection(19);
        // Three requests, for pages 1, 2 and 3; after the empty third page the count stays at 20.
        await(() -> pagesAsked(from, "161").size() == 3);
        assertEquals(java.util.Arrays.asList("1", "2", "3"), pagesAsked(from, "161"));
        assertEquals(20, grid.getAdapter().getCount());
        // pulling the grid down from its top reloads page 1
        grid.setSelection(0);
        // Lets the jump to the top settle on the main looper before the touch events come in.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Dropping "Show 1" on the server makes the reload show: after it the first cell reads
        // "Show 2".
        server.videoItems("161").remove(0);
        View frame = list.findViewById(R.id.test_grid_view_frame);
        // 200 dp turned into pixels, so the pull covers the same distance at any screen density.
        float pull = 200 * list.getResources().getDisplayMetrics().density;
        long now = android.os.SystemClock.uptimeMillis();
        // A down at y=10, ten moves 10 ms apart, each a tenth further down, and an up at 10+pull
        // after 120 ms: a drag the frame handles as a pull from the grid's top.
        frame.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int step = 1; step <= 10; step++) {
            frame.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + step * 10,
                    android.view.MotionEvent.ACTION_MOVE, 100, 10 + pull * step / 10, 0));
        }
        frame.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 120, android.view.MotionEvent.ACTION_UP, 100, 10 + pull, 0));
        // A fourth request, with 15 rows again: page 1 of the 19 items left, now starting at "Show
        // 2".
        await(() -> pagesAsked(from, "161").size() == 4 && grid.getAdapter().getCount() == 15
                && "Show 2".equals(((android.widget.TextView) grid.getAdapter().getView(0, null, grid)
                        .findViewById(R.id.label)).getText().toString()));
        assertEquals("1", pagesAsked(from, "161").get(3));
    }

    /**
     * Assumes each hot or history cell's view is itself a TextView.
     */
    private static String cell(android.widget.AdapterView<?> grid, int position) {
        return ((android.widget.TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
    }

    @Test
    public void searchShowsHotKeysFindsProgrammesAndKeepsTheHistory() throws Exception {
        server.videoItems("1").add(item("1", "v100", "Film One", "1"));
        server.videoItems("1").add(item("1", "v101", "Film Two", "1"));
        server.videoItems("5").add(item("5", "v500", "Cartoon", "1"));
        // Film has the higher count (5 against 2), and the hot grid lists it first.
        server.videoSearchCounts.put("Cartoon", 2);
        server.videoSearchCounts.put("Film", 5);
        HomeActivity home = openVideoTab();
        final VideoFragment video = (VideoFragment) home.getSupportFragmentManager().findFragmentById(R.id.video_fragment);
        await(() -> video.getView() != null);
        video.getView().findViewById(R.id.iv_index_search).performClick();
        Intent intent = started(home, VideoSearchActivity.class);
        final VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class, intent).setup().get();
        final android.widget.GridView hot = (android.widget.GridView) search.findViewById(R.id.gv_search_hot);
        await(() -> hot.getAdapter() != null);
        assertEquals("Film", cell(hot, 0));
        assertEquals("Cartoon", cell(hot, 1));
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_history).getVisibility());

        // Searching with the field still empty shows the prompt toast and sends nothing.
        search.findViewById(R.id.rl_index_search).performClick();
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入关键字！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Taken before the search, so requests.get(from) is the search request and its key can be
        // read.
        int from = server.requests.size();
        ((EditText) search.findViewById(R.id.et_search)).setText("Film");
        search.findViewById(R.id.tv_search).performClick();
        final android.widget.ListView results = (android.widget.ListView) search.findViewById(R.id.list_find_search);
        await(() -> results.getAdapter() != null && results.getVisibility() == View.VISIBLE);
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Film", server.requests.get(from).query.get("key"));
        // Each search for a key adds one to its count on the server, here from 5 to 6.
        assertEquals(6, server.videoSearchCounts.get("Film").intValue());
        // Index 1 of the hot grid is "Cartoon", which matches one item.
        hot.getAdapter().getView(1, null, hot).performClick();   // a hot key searches at once
        await(() -> search.findViewById(R.id.tv_search_no_result).getVisibility() == View.GONE
                && results.getAdapter().getCount() == 1);
        ((EditText) search.findViewById(R.id.et_search)).setText("Nothing");
        search.findViewById(R.id.tv_search).performClick();
        await(() -> search.findViewById(R.id.tv_search_no_result).getVisibility() == View.VISIBLE);
        // History is stored newest first and joined with '|': Nothing, then Cartoon, then Film.
        assertEquals("Nothing|Cartoon|Film", home.getSharedPreferences("cynoto", Context.MODE_PRIVATE)
                .getString("video_search_text", null));

        ((EditText) search.findViewById(R.id.et_search)).setText("Two");
        search.findViewById(R.id.tv_search).performClick();
        await(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 1);
        results.getAdapter().getView(0, null, results).findViewById(R.id.main).performClick();
        assertEquals("v101", started(search, BesTVPlayActivity.class).getStringExtra("vid"));
        // the next search screen shows the history, newest first
        VideoSearchActivity again = Robolectric.buildActivity(VideoSearchActivity.class, intent).setup().get();
        android.widget.GridView history = (android.widget.GridView) again.findViewById(R.id.gv_search_history);
        assertEquals(4, history.getAdapter().getCount());
        assertEquals("Two", cell(history, 0));
        assertEquals("Film", cell(history, 3));
    }

    @Test
    public void theCachedTabsShowAtOnceAndAreRebuiltOnlyWhenTheServersListChanges() throws Exception {
        // The server lists one category, and the cache is seeded with that same entry.
        server.videoCategories.add(category("1", "电影"));
        // an earlier start cached the recommendation tab alone
        RuntimeEnvironment.getApplication().getSharedPreferences("cynoto", Context.MODE_PRIVATE).edit()
                .putString("video_tab", new JSONArray().put(server.videoCategories.get(0)).toString()).commit();
        HomeActivity home = openHome(server);
        final VideoFragment video = (VideoFragment) home.getSupportFragmentManager().findFragmentById(R.id.video_fragment);
        // Home builds the pages from the cache alone as it opens: one page, and no request for the
        // tab list yet.
        assertEquals(1, video.mLists.size());
        assertTrue(!server.received("GET", "/bst/categories"));
        ((RadioGroup) home.findViewById(R.id.main_radio_group)).getChildAt(3).performClick();
        // Opening the tab fetches the server's list, which gives two pages and rewrites the cache.
        await(() -> video.mLists.size() == 2);
        final String list = new JSONArray(server.videoCategories).toString();
        assertEquals(list, home.getSharedPreferences("cynoto", Context.MODE_PRIVATE).getString("video_tab", null));

        // the next start builds both tabs from the cache, and the same list from the server keeps those pages
        int from = server.requests.size();
        HomeActivity next = openHome(server);
        final VideoFragment again = (VideoFragment) next.getSupportFragmentManager().findFragmentById(R.id.video_fragment);
        assertEquals(2, again.mLists.size());
        // Kept to check later by identity that the same server list does not rebuild the pages.
        android.support.v4.app.Fragment page = again.mLists.get(1);
        ((RadioGroup) next.findViewById(R.id.main_radio_group)).getChildAt(3).performClick();
        // The tab asks the server for its list again, exactly once since from.
        await(() -> requestsSince(from, "/bst/categories") == 1);
        // Nothing can be awaited for a rebuild that should not happen, so the looper and the
        // server thread get a bounded time to let one show up.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The same object shows the page was not replaced.
        assertTrue(page == again.mLists.get(1));
        assertEquals(list, next.getSharedPreferences("cynoto", Context.MODE_PRIVATE).getString("video_tab", null));
    }

    @Test
    public void aChangedListFromTheServerReplacesThePagesBuiltFromTheCache() throws Exception {
        server.videoCategories.add(category("1", "电影"));
        server.videoItems("3").add(item("3", "v300", "Show Three", "1"));
        // an earlier start cached these two tabs; the server now lists another second tab
        RuntimeEnvironment.getApplication().getSharedPreferences("cynoto", Context.MODE_PRIVATE).edit()
                .putString("video_tab", new JSONArray(server.videoCategories).toString()).commit();
        // Changed after caching, so the cached list and the server's list differ at index 1.
        server.videoCategories.set(1, category("3", "电视剧"));
        HomeActivity home = openVideoTab();
        final VideoFragment video = (VideoFragment) home.getSupportFragmentManager().findFragmentById(R.id.video_fragment);
        // The page built from the cache is replaced once the server's list arrives; the new page
        // at index 1 has cid "3".
        await(() -> "3".equals(video.mLists.get(1).getArguments().getString("cid")));
        grid(video, 1).getChildAt(0).findViewById(R.id.main).performClick();
        assertEquals("v300", started(home, BesTVPlayActivity.class).getStringExtra("vid"));
    }

    /**
     * Counts requests since from whose path equals path exactly; the query is not checked.
     */
    private int requestsSince(int from, String path) {
        int count = 0;
        for (AppServer.Request request : server.requests.subList(from, server.requests.size())) {
            count += request.path.equals(path) ? 1 : 0;
        }
        return count;
    }
}
