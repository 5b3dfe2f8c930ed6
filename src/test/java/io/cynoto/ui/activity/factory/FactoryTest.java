/*
 * Robolectric tests that drive the home screen's factory tab against the in-process AppServer
 * fake. Each test seeds the server's lists, logs in and opens the tab through openFactoryTab, and
 * clicks a view in it. It checks the intent that click started, builds the target activity from
 * that same intent, then checks what the activity shows and what it sent to the server. The
 * helpers share the home field that openFactoryTab sets, so open and every intent check on the tab
 * must come after that call.
 */
package io.cynoto.ui.activity.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import io.cynoto.AppTestSupport;
import io.cynoto.TestCynoToApp;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The factory tab of the home screen and the screens it opens: notices, news, repairs and surveys. */
@RunWith(RobolectricTestRunner.class)
public class FactoryTest {
    /**
     * Read from a static field, so every test instance here uses the same AppServer object: its
     * lists are seeded before the tab opens, and its recorded requests and files are inspected
     * afterwards.
     */
    private final AppServer server = TestCynoToApp.appServer;
    /**
     * Set only by openFactoryTab; open reads it to find the started intent, so calling open first
     * would throw a NullPointerException.
     */
    private HomeActivity home;

    /**
     * Every wait in this class goes through here, so all of them pass the same two limits to
     * AppTestSupport.await.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        AppTestSupport.await(condition, 1000, 20);
    }

    /**
     * Builds an article in the shape the server's lists hold. Hits is ten times the id, so id 3
     * shows 30. The date's last digit is id % 9 + 1, which keeps it a single digit from 1 to 9 (id
     * 12 gives 4).
     */
    private static JSONObject article(int id, String name, String content) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("date", "2026-12-0" + (id % 9 + 1))
                .put("hits", 10 * id).put("content", content).put("source", "");
    }

    /** Utils.isFastDoubleClick drops a click within 2 s (wall clock) of the last one, in any screen or test. */
    private static void noRecentClick() {
        // Without this, a submit clicked shortly after an earlier click in this or a previous test
        // would be dropped, and the form's answer would never be checked.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
    }

    /** Logs in, opens home and its factory tab; answers the tab's view. */
    private View openFactoryTab() throws Exception {
        // The repair tests later expect this same number prefilled as the contact phone and used
        // as the key of the filed repairs.
        home = AppTestSupport.openHome(server, "13800000012");
        final RadioGroup tabs = (RadioGroup) home.findViewById(R.id.main_radio_group);
        // Looked up before the tab is clicked so the wait below can test the fragment's visibility
        // and reach its view.
        final Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.factory_fragment);
        // Child 4 of the radio group is taken as the factory tab, so this index depends on the
        // order of the layout's buttons.
        tabs.getChildAt(4).performClick();
        // The tab counts as open only when three things hold: the fragment is visible, the server
        // has seen the index request, and the loading layout is gone. Callers then read lists that
        // are already filled.
        await(() -> fragment.isVisible() && server.received("GET", "/factory/index")
                && fragment.getView().findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        AppTestSupport.dropStarted(home);
        return fragment.getView();
    }

    /** Clicks view in the tab and answers the intent it started, checked to open activity. */
    private Intent open(View view, Class<? extends Activity> activity) {
        view.performClick();
        // Robolectric hands back the oldest started intent not yet read, or null. With null,
        // getComponent throws and the test fails instead of passing on no navigation.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Fires the grid's item click listener with the laid-out child at that position and id 0. It
     * answers the next intent started by from, or null.
     */
    private static Intent clickItem(Activity from, GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return shadowOf(from).getNextStartedActivity();
    }

    private static String text(View row, int id) {
        // A row without a view of that id yields null here and a NullPointerException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts recorded requests of any method whose path matches exactly. Used to show that a pull
     * sends exactly one more list request and that scrolling to the end sends none.
     */
    private int requestsTo(String path) {
        int n = 0;
        for (AppServer.Request request : server.requests) {
            n += request.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** Pulls the frame's content down by 400 px and lets go. */
    private static void pull(View frame) {
        // Every event shares this time as both down and event time; only the positions differ.
        long t = SystemClock.uptimeMillis();
        // The pointer stays at x 50 while y goes 10, 40, 200, 410, in steps of 30, 160 and 210 px.
        // The drag therefore passes through intermediate positions rather than jumping, and ends
        // 400 px below where it began.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 410}, {MotionEvent.ACTION_UP, 410}};
        for (int[] move : moves) {
            // Arguments are down time, event time, action, x, y and meta state. Each event goes
            // back to the pool once dispatched.
            MotionEvent event = MotionEvent.obtain(t, t, move[0], 50, move[1], 0);
            frame.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Seeds one notice, two news and one top article with a thumbnail. Each of the three areas
     * must show its item and open FactoryNewsDetailsActivity with that item's id. The detail
     * screen then must show the article.
     */
    @Test
    public void theTabShowsNoticesTopNewsAndNewsAndEachOpensItsArticle() throws Exception {
        server.factoryNotices.add(article(1, "停水通知", "<p>周三停水</p>"));
        server.factoryNews.add(article(2, "食堂新菜单", "<p>新菜</p>"));
        server.factoryNews.add(article(3, "运动会", "<p>报名</p>"));
        server.factoryTopArticles.add(article(4, "优秀员工", "<p>表彰</p>").put("thumb_http", server.putImage("/t4.png")));
        View tab = openFactoryTab();

        TextSwitcher ticker = (TextSwitcher) tab.findViewById(R.id.factory_notice_content);
        // With a single notice, the switcher's current view is the one holding it.
        TextView notice = (TextView) ticker.getCurrentView();
        assertEquals("停水通知", notice.getText().toString());
        Intent noticeArticle = open(notice, FactoryNewsDetailsActivity.class);
        assertEquals(1, noticeArticle.getIntExtra("id", -1));

        LinearLayout top = (LinearLayout) tab.findViewById(R.id.ll_factory_recommendation);
        assertEquals(1, top.getChildCount());
        assertEquals("优秀员工", text(top.getChildAt(0), R.id.item_top_news_text));
        assertEquals(4, open(top.getChildAt(0), FactoryNewsDetailsActivity.class).getIntExtra("id", -1));

        ListView news = (ListView) tab.findViewById(R.id.list_latest_news);
        assertEquals(2, news.getAdapter().getCount());
        // Builds the second row straight from the adapter, so its texts can be read without a
        // layout pass; position 1 is the article with id 3.
        View row = news.getAdapter().getView(1, null, news);
        assertEquals("运动会", text(row, R.id.item_factory_article_title));
        // Hits 10 × 3 = 30. The list row puts a space after the colon; the detail screen below
        // does not.
        assertEquals("人气： 30", text(row, R.id.item_factory_article_hot));
        Intent newsArticle = open(row.findViewById(R.id.main), FactoryNewsDetailsActivity.class);
        assertEquals(3, newsArticle.getIntExtra("id", -1));

        // Built from the intent the row started, so the screen reads the same id extra and loads
        // that article from the server.
        final FactoryNewsDetailsActivity details = Robolectric.buildActivity(FactoryNewsDetailsActivity.class,
                newsArticle).setup().get();
        await(() -> "运动会".equals(((TextView) details.findViewById(R.id.news_title)).getText().toString()));
        assertEquals("人气：30", ((TextView) details.findViewById(R.id.tv_news_hot)).getText().toString());
        WebView content = (WebView) details.findViewById(R.id.tv_content);
        // The article's HTML goes into the WebView unchanged through loadDataWithBaseURL, and the
        // last such call carries it.
        assertEquals("<p>报名</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);
    }

    /**
     * Twelve news and one notice. Both the news area and the notice icon open FactoryNewsActivity,
     * and the header title tells the two lists apart.
     */
    @Test
    public void newsAndNoticeListsRefreshByPullAndLoadNothingMoreAtTheEnd() throws Exception {
        for (int i = 1; i <= 12; i++) {
            server.factoryNews.add(article(i, "新闻" + i, "<p>" + i + "</p>"));
        }
        server.factoryNotices.add(article(50, "放假通知", "<p>假期</p>"));
        View tab = openFactoryTab();

        Intent newsIntent = open(tab.findViewById(R.id.rl_factory_news), FactoryNewsActivity.class);
        final FactoryNewsActivity news = Robolectric.buildActivity(FactoryNewsActivity.class, newsIntent).setup().get();
        assertEquals("文章活动", ((TextView) news.findViewById(R.id.header_title)).getText().toString());
        final GridView grid = (GridView) news.findViewById(R.id.lv_factory);
        // Waits for all 12 items and for at least one laid-out child, so getChildAt(0) below is
        // not null.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12 && grid.getChildCount() > 0);
        assertEquals("新闻1", text(grid.getChildAt(0), R.id.item_factory_article_title));
        grid.getChildAt(0).findViewById(R.id.main).performClick();
        Intent opened = shadowOf(news).getNextStartedActivity();
        assertEquals(FactoryNewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("id", -1));

        // a pull reloads the list: the server's new article shows and nothing is doubled
        server.factoryNews.add(0, article(13, "新闻13", "<p>13</p>"));
        // Taken before the pull so the wait can require exactly one more list request.
        final int before = requestsTo("/factory/article_list/2");
        pull(news.findViewById(R.id.test_grid_view_frame));
        // 13 is the 12 earlier items plus the one added. A pull that appended the reloaded items
        // to the old ones would give 25, and this wait would never pass.
        await(() -> requestsTo("/factory/article_list/2") == before + 1 && grid.getAdapter().getCount() == 13);
        // Lets work posted after the refresh run before row 0 is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The new article was inserted at index 0 of the server's list, so after the reload it
        // comes first.
        assertEquals("新闻13", text(grid.getAdapter().getView(0, null, grid), R.id.item_factory_article_title));

        // the whole list came in one answer: scrolling to its end asks for nothing more
        grid.setSelection(12);
        // Gives any load triggered by reaching the end time to run; the request count and item
        // count must both stay unchanged.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(before + 1, requestsTo("/factory/article_list/2"));
        assertEquals(13, grid.getAdapter().getCount());

        Intent noticeIntent = open(tab.findViewById(R.id.iv_factory_notice), FactoryNewsActivity.class);
        FactoryNewsActivity notices = Robolectric.buildActivity(FactoryNewsActivity.class, noticeIntent).setup().get();
        assertEquals("公告列表", ((TextView) notices.findViewById(R.id.header_title)).getText().toString());
        final GridView noticeGrid = (GridView) notices.findViewById(R.id.lv_factory);
        // One notice seeded, so exactly one child.
        await(() -> noticeGrid.getAdapter() != null && noticeGrid.getChildCount() == 1);
        assertEquals("放假通知", text(noticeGrid.getChildAt(0), R.id.item_factory_notice_title));
        noticeGrid.getChildAt(0).findViewById(R.id.main).performClick();
        assertEquals(50, shadowOf(notices).getNextStartedActivity().getIntExtra("id", -1));
    }

    /**
     * A full repair cycle. The list starts empty, the form is filled with a picture picked from
     * the gallery and is sent, and the list reloads with the new repair. The item then opens its
     * detail screen, which shows the server's progress log.
     */
    @Test
    public void aRepairFiledWithItsPhotoIsListedAndShownWithItsLog() throws Exception {
        server.factoryTerms.add(new JSONObject().put("id", 7).put("name", "水电"));
        server.factoryTerms.add(new JSONObject().put("id", 8).put("name", "网络"));
        View tab = openFactoryTab();
        Intent repairsIntent = open(tab.findViewById(R.id.rl_factory_repair), FactoryRepairActivity.class);
        ActivityController<FactoryRepairActivity> repairs = Robolectric.buildActivity(FactoryRepairActivity.class,
                repairsIntent).setup();
        final GridView grid = (GridView) repairs.get().findViewById(R.id.lv_factory);
        await(() -> server.received("GET", "/factory/repair_list") && grid.getAdapter() != null);
        // Nothing has been filed yet for this user, so the list is empty once it arrives.
        assertEquals(0, grid.getAdapter().getCount());

        repairs.get().findViewById(R.id.rl_add_affair).performClick();
        Intent writeIntent = shadowOf(repairs.get()).getNextStartedActivity();
        assertEquals(WriteRepairListActivity.class.getName(), writeIntent.getComponent().getClassName());
        // Pausing and stopping the list here lets restart().resume() later replay the return from
        // the form.
        repairs.pause().stop();
        final WriteRepairListActivity write = Robolectric.buildActivity(WriteRepairListActivity.class, writeIntent)
                .setup().get();
        final RadioGroup types = (RadioGroup) write.findViewById(R.id.repair_radio_group);
        // The form makes one radio button per term the server gave, two here.
        await(() -> types.getChildCount() == 2);
        // The logged-in user's number is prefilled as the contact phone.
        assertEquals("13800000012", ((EditText) write.findViewById(R.id.et_factory_contact_tel)).getText().toString());

        // the photo is picked from the gallery and uploaded before the form is sent
        write.findViewById(R.id.add_picture).performClick();
        // Arbitrary bytes; after submit, the stored upload must equal them byte for byte.
        byte[] picture = new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, 13, 10, 4, 5, 6};
        AppTestSupport.pickFromGallery(write, "content://media/external/images/media/12", picture);
        final View pictureBox = write.findViewById(R.id.rl_picture);
        // The picture box becomes visible only once the form holds the picked picture.
        await(() -> pictureBox.getVisibility() == View.VISIBLE);

        ((EditText) write.findViewById(R.id.et_factory_building_num)).setText("3栋");
        ((EditText) write.findViewById(R.id.et_factory_roomming_num)).setText("502");
        ((EditText) write.findViewById(R.id.et_factory_repairer_name)).setText("张三");
        ((RadioButton) types.getChildAt(1)).performClick();
        ((EditText) write.findViewById(R.id.et_advice)).setText("网口没有信号");
        // The earlier clicks in this test would otherwise make the submit look like a double
        // click.
        noRecentClick();
        write.findViewById(R.id.factory_submit).performClick();
        // The form finishing is taken as the sign that the upload and the post both went through.
        await(write::isFinishing);
        assertEquals("报修成功", ShadowToast.getTextOfLatestToast());

        // The fake server keeps filed repairs per contact phone.
        List<JSONObject> filed = server.factoryRepairs.get("13800000012");
        assertEquals(1, filed.size());
        String photo = filed.get(0).getString("photo");
        // The stored photo is the server's base URL plus a path. Stripping the base URL gives the
        // key under which the uploaded bytes sit in server.files.
        assertTrue(Arrays.equals(picture, server.files.get(photo.substring(server.baseUrl().length()))));

        // back on the list, it reloads and shows the new repair
        repairs.restart().resume();
        // The list reloads on resume; one item with one laid-out child means the new repair is
        // shown once.
        await(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
        View row = grid.getChildAt(0);
        // The second radio button was clicked, so the type shown is the second term's name.
        assertEquals("网络", text(row, R.id.item_factory_repair_title));
        assertEquals("网口没有信号", text(row, R.id.item_factory_repair_info));
        assertEquals("待处理", text(row, R.id.item_factory_repair_type));

        // Added at index 0 of the server's log for this repair's id, so it is listed above the
        // entry made on submit.
        server.factoryRepairLogs.get(filed.get(0).getInt("id")).add(0, new JSONObject().put("date", "2026-12-17 09:00")
                .put("status_cn", "已派单").put("description", "明天上午").put("repair_username", "李师傅")
                .put("repair_phone", "13900000000"));
        // An item click on the grid, not a click on a child view, opens the repair's detail.
        Intent detailIntent = clickItem(repairs.get(), grid, 0);
        assertEquals(HitchDeatilActivity.class.getName(), detailIntent.getComponent().getClassName());
        final HitchDeatilActivity detail = Robolectric.buildActivity(HitchDeatilActivity.class, detailIntent).setup().get();
        final ViewGroup log = (ViewGroup) detail.findViewById(R.id.layout_repair_progress);
        // Two entries: the one just added and the one from submitting.
        await(() -> log.getChildCount() == 2);
        assertEquals(filed.get(0).getString("repair_no"), text(detail.getWindow().getDecorView(),
                R.id.tv_factory_hitch_number));
        assertEquals("3栋", text(detail.getWindow().getDecorView(), R.id.tv_factory_hitch_floor_no));
        assertEquals("502", text(detail.getWindow().getDecorView(), R.id.tv_factory_hitch_room_no));
        // A log line is the date, a newline, the status in brackets with the assignee and phone
        // ending in a semicolon, a newline, then the description.
        assertEquals("2026-12-17 09:00\n[已派单]指派:李师傅,联系电话:13900000000;\n明天上午",
                text(log.getChildAt(0), R.id.tv_repair_progress_step));
        assertTrue(text(log.getChildAt(1), R.id.tv_repair_progress_step).endsWith("[已提交]"));
    }

    /**
     * Two surveys with thumbnails. Clicking the second one opens WebviewActivity with that
     * survey's url as the url extra.
     */
    @Test
    public void theSurveyListOpensTheChosenSurveysPage() throws Exception {
        server.factorySurveys.add(new JSONObject().put("name", "食堂满意度").put("thumb_http", server.putImage("/s1.png"))
                .put("url", "http://m.vendor.example/survey/1"));
        server.factorySurveys.add(new JSONObject().put("name", "宿舍调查").put("thumb_http", server.putImage("/s2.png"))
                .put("url", "http://m.vendor.example/survey/2"));
        View tab = openFactoryTab();
        Intent surveyIntent = open(tab.findViewById(R.id.rl_factory_survey), FactorySurveyActivity.class);
        FactorySurveyActivity survey = Robolectric.buildActivity(FactorySurveyActivity.class, surveyIntent).setup().get();
        final GridView grid = (GridView) survey.findViewById(R.id.lv_factory);
        // Two surveys seeded, so both must be laid out before child 1 is read.
        await(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertEquals("宿舍调查", text(grid.getChildAt(1), R.id.item_question_title));
        Intent page = clickItem(survey, grid, 1);
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://m.vendor.example/survey/2", page.getStringExtra("url"));
    }
    /**
     * The form is sent over and over with one more field filled each time. Each toast must name
     * the next missing field in a fixed order, and the server must never receive the repair.
     */
    @Test
    public void theRepairFormNamesTheFirstMissingFieldAndSendsNothing() throws Exception {
        server.factoryTerms.add(new JSONObject().put("id", 7).put("name", "水电"));
        View tab = openFactoryTab();
        Intent repairsIntent = open(tab.findViewById(R.id.rl_factory_repair), FactoryRepairActivity.class);
        FactoryRepairActivity repairs = Robolectric.buildActivity(FactoryRepairActivity.class, repairsIntent).setup().get();
        repairs.findViewById(R.id.rl_add_affair).performClick();
        final WriteRepairListActivity write = Robolectric.buildActivity(WriteRepairListActivity.class,
                shadowOf(repairs).getNextStartedActivity()).setup().get();
        final RadioGroup types = (RadioGroup) write.findViewById(R.id.repair_radio_group);
        // One term seeded, so one radio button.
        await(() -> types.getChildCount() == 1);
        ((EditText) write.findViewById(R.id.et_factory_contact_tel)).setText("");
        // each step fills the field the last message named (0: the type), then sends again
        int[] fills = {-1, R.id.et_factory_building_num, R.id.et_factory_roomming_num, R.id.et_factory_repairer_name,
                R.id.et_factory_contact_tel, 0};
        // messages[i] is the toast expected after fills[i] is applied and the form is sent. For
        // example, step 0 fills nothing and names the building number; step 4 fills the contact
        // phone and names the type; step 5 picks the type and names the description. The
        // description is never filled, so the form never becomes complete.
        String[] messages = {"楼栋号请填写完整", "房间号请填写完整", "报修人请填写完整", "联系方式请填写完整", "请选择故障类型",
                "故障描述请填写完整"};
        for (int i = 0; i < fills.length; i++) {
            // Zero marks the type's radio button, since view ids here are positive; -1 marks a
            // step that fills nothing.
            if (fills[i] == 0) {
                types.getChildAt(0).performClick();
            } else if (fills[i] > 0) {
                ((EditText) write.findViewById(fills[i])).setText("x");
            }
            // Each submit is its own click, so the double-click guard is cleared before each one.
            noRecentClick();
            write.findViewById(R.id.factory_submit).performClick();
            // Lets the validation's toast be shown before it is read.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
        // No step ever sent the repair.
        assertFalse(server.received("POST", "/factory/repair"));
        // Every failed check leaves the form open.
        assertFalse(write.isFinishing());
    }
}
