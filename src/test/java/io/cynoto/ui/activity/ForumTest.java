/*
 * Robolectric tests that open the forum and discovery screens the way a web page does, by calling
 * loadNative on a WebView's jsapi bridge. They then check four things: the forum's three tabbed
 * WebViews, how a tab's WebViewClient routes links, a post's round trip through the comment editor
 * back to its tab, and the discovery fragment's loading layer. A last test checks how
 * WebviewURLInterceptor maps URLs onto bundled assets. Each screen test goes through openNative,
 * which logs in first, and each test uses its own phone number, so accounts and sessions stay
 * apart.
 */
package io.cynoto.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import io.cynoto.AppTestSupport;
import io.cynoto.TestCynoToApp;
import io.cynoto.hybrid.JavascriptApi;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.hybrid.WebviewURLInterceptor;
import io.cynoto.ui.activity.input.InputCommentView;
import io.cynoto.ui.fragment.DiscoveryFragment;
import io.cynoto.ui.fragment.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum's three web tabs and the discovery screen, as a page opens them through the bridge's loadNative. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    /**
     * The server instance the test application talks to, so files put here and accounts made by
     * login are exactly what the app sees.
     */
    private final AppServer server = TestCynoToApp.appServer;

    /**
     * Logs in with the phone, serves a home page, opens it in a WebviewActivity and has that
     * page's jsapi bridge ask for the given screen. It returns the Intent that WebviewActivity
     * started, so the screen is built with whatever extras the bridge added.
     */
    private Intent openNative(String phone, Class<?> screen) throws Exception {
        AppTestSupport.login(server, phone);
        // Gives the url extra below a path the server can answer; the body of the page is never
        // checked.
        server.files.put("/web/home.html", "<html><body>home</body></html>".getBytes("UTF-8"));
        // setup() takes the activity through resume, so its WebView exists and has its jsapi
        // interface registered by the time the shadow is asked for it; loadNative gets an empty
        // string as its second argument.
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                        .putExtra("url", server.baseUrl() + "/web/home.html")).setup().get();
        ((JavascriptApi) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("jsapi"))
                .loadNative(screen.getName(), "");
        // Reads back the Intent that WebviewActivity started for the screen's class name.
        return AppTestSupport.started(web, screen.getName());
    }

    @Test
    public void theForumShowsItsThreeWebTabsEachLoadingItsForumPageWithTheSession() throws Exception {
        final ForumActivity forum = Robolectric.buildActivity(ForumActivity.class,
                openNative("13800000131", ForumActivity.class)).setup().get();
        assertEquals("论坛", ((TextView) forum.findViewById(R.id.header_title)).getText().toString());
        final ViewPager pager = (ViewPager) forum.findViewById(R.id.pager);
        TabHost tabs = (TabHost) forum.findViewById(android.R.id.tabhost);
        // The pager's pages are not there right after setup, so the test waits for all three child
        // views before touching tabs or fragments.
        AppTestSupport.await(() -> pager.getChildCount() == 3);
        // The session id this account got at login; each tab URL must carry it as seid.
        String seid = server.account("13800000131").sessionId;
        String[] paths = {"/forum", "/forum/fav", "/forum/my"};
        // Selecting TabHost tab i must move the pager to page i, and fragment i is taken to be tab
        // i: tab 0 loads /forum, tab 1 /forum/fav and tab 2 /forum/my, each followed by a query
        // that contains seid.
        for (int i = 0; i < 3; i++) {
            tabs.setCurrentTab(i);
            assertEquals(i, pager.getCurrentItem());
            Fragment tab = forum.getSupportFragmentManager().getFragments().get(i);
            assertTrue(tab instanceof WebViewFragment);
            WebView view = (WebView) tab.getView().findViewById(R.id.webView);
            String url = shadowOf(view).getLastLoadedUrl();
            assertTrue(url, url.startsWith("http://m.vendor.example" + paths[i] + "?"));
            assertTrue(url, url.contains("seid=" + seid));
            assertNotNull(shadowOf(view).getJavascriptInterface("jsapi"));
        }
    }

    @Test
    public void aTabFollowsALinkOnItsSiteAndOpensALinkToAnotherSiteOutside() throws Exception {
        final ForumActivity forum = Robolectric.buildActivity(ForumActivity.class,
                openNative("13800000134", ForumActivity.class)).setup().get();
        final ViewPager pager = (ViewPager) forum.findViewById(R.id.pager);
        AppTestSupport.await(() -> pager.getChildCount() == 3);
        WebView page = (WebView) forum.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.webView);
        // A link on the forum's own host is loaded inside the same WebView, so the thread page
        // becomes the last loaded URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.vendor.example/forum/thread/1");
        assertEquals("http://m.vendor.example/forum/thread/1", shadowOf(page).getLastLoadedUrl());
        // A link to another host is not loaded in the tab: the last URL stays the thread page, and
        // an ACTION_VIEW intent for the link is started instead.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/page.html");
        assertEquals("http://m.vendor.example/forum/thread/1", shadowOf(page).getLastLoadedUrl());
        Intent outside = shadowOf(forum).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://other.example/page.html", outside.getDataString());
    }

    @Test
    public void aPostFromAForumTabReachesTheServerAndThatTabHearsTheResultAndReloads() throws Exception {
        final ForumActivity forum = Robolectric.buildActivity(ForumActivity.class,
                openNative("13800000133", ForumActivity.class)).setup().get();
        final ViewPager pager = (ViewPager) forum.findViewById(R.id.pager);
        AppTestSupport.await(() -> pager.getChildCount() == 3);
        // Page 2 is the /forum/my tab; posting from it rather than from page 0 shows that the
        // result goes back to the tab that asked.
        WebView page = (WebView) forum.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.webView);
        ((JavascriptApi) shadowOf(page).getJavascriptInterface("jsapi")).postThread(5, null, "onPosted", 1);
        // postThread starts the editor for a result, and the shadow keeps that request so the
        // result can be delivered back later.
        org.robolectric.shadows.ShadowActivity.IntentForResult post = shadowOf(forum).getNextStartedActivityForResult();
        // The editor is built from exactly the Intent that postThread started, so it sees the
        // extras the bridge put there.
        final InputCommentView editor = Robolectric.buildActivity(InputCommentView.class, post.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_content_title)).setText("新帖标题");
        ((EditText) editor.findViewById(R.id.et_content)).setText("我的帖子");
        // The send control is found by its tag "2"; clicking it sends title and content to the
        // server and finishes the editor, which the next line waits for.
        editor.getWindow().getDecorView().findViewWithTag("2").performClick();
        AppTestSupport.await(editor::isFinishing);
        assertEquals("我的帖子", server.forumThreads.get(0).getString("content"));
        String tabUrl = shadowOf(page).getLastLoadedUrl();
        // Blanking the page first means the check below only passes if handling the result loads
        // the tab URL again.
        page.loadUrl("about:blank");
        // Robolectric does not deliver activity results by itself, so the editor's result code and
        // Intent are handed to the forum against the original request.
        shadowOf(forum).receiveResult(post.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // the tab's callback (WebViewFragment.refresh) loads the tab's page again, showing the new post
        assertEquals(tabUrl, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void discoveryShowsItsFragmentUnderItsTitle() throws Exception {
        DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class,
                openNative("13800000132", DiscoveryActivity.class)).setup().get();
        assertEquals("新闻小说", ((TextView) discovery.findViewById(R.id.header_title)).getText().toString());
        Fragment fragment = discovery.getSupportFragmentManager().findFragmentById(R.id.discovery_fragment);
        assertTrue(fragment instanceof DiscoveryFragment);
        assertTrue(fragment.isVisible());
        // The loading layer starts hidden, and waitDialogShow makes it visible.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.loading_layout).getVisibility());
        ((DiscoveryFragment) fragment).waitDialogShow();
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void theInterceptorServesAPageOfTheAppsAssetsAndLeavesOthersToTheServer() throws Exception {
        // the app's assets also hold webview/m.vendor.example/forum/index.html (a package of assets added to the
        // app's AssetManager, as a build that bundles the page would)
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pages.zip");
        // Writes a one-entry zip laid out like an APK, with the page under assets/, into the cache
        // directory.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/webview/m.vendor.example/forum/index.html"));
            zip.write("<html>forum</html>".getBytes("UTF-8"));
            zip.closeEntry();
        }
        // addAssetPath is not public API, so it is called by reflection to make the AssetManager
        // read the zip as one more asset source.
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication().getAssets(), "addAssetPath",
                ReflectionHelpers.ClassParameter.from(String.class, apk.getAbsolutePath()));
        assertEquals("file:///android_asset/webview/m.vendor.example/forum/index.html",
                WebviewURLInterceptor.intercept("http://m.vendor.example/forum/index.html"));
        // another host, another path, or a query (the page then comes from the server) stay as they are
        assertEquals("http://m.vendor.example/forum/other.html",
                WebviewURLInterceptor.intercept("http://m.vendor.example/forum/other.html"));
        assertEquals("http://other.example/forum/index.html",
                WebviewURLInterceptor.intercept("http://other.example/forum/index.html"));
        assertEquals("http://m.vendor.example/forum/index.html?seid=1",
                WebviewURLInterceptor.intercept("http://m.vendor.example/forum/index.html?seid=1"));
        // Input that is not a URL comes back unchanged.
        assertEquals("not a url", WebviewURLInterceptor.intercept("not a url"));
    }
}
