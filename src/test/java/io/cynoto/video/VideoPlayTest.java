/*
 * Drives the video players end to end under Robolectric against the AppServer and VideoServer held
 * by TestCynoToApp. Each test first seeds categories, items, details, rates or live schedules on
 * those servers. It then opens the video tab, clicks a grid tile and builds the started player
 * activity from the intent that click produced. awaitPlaying waits until the shadow MediaPlayer
 * has the expected data source and is playing. Closing a player is checked through record, which
 * reads the play_record row back from the DBHelper database. setUp fixes every media duration at
 * 60 seconds and drops the cached helper, so positions and totals are predictable and each test
 * starts with no records.
 */
package io.cynoto.video;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.widget.AbsListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvezo.app.view.VideoViewShell;

import io.cynoto.TestCynoToApp;
import io.cynoto.db.DBHelper;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.fragment.VideoFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import appserver.AppServer;
import videoserver.VideoServer;
import zentaria.hi.wifi.R;

import static io.cynoto.AppTestSupport.await;
import static io.cynoto.AppTestSupport.started;
import static io.cynoto.video.VideoTabTest.category;
import static io.cynoto.video.VideoTabTest.grid;
import static io.cynoto.video.VideoTabTest.item;
import static io.cynoto.video.VideoTabTest.openVideoTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The players as the video tab opens them: on-demand and live play through the video SDK, and play_record. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    /**
     * The servers are shared through the test application; tests add their data here before
     * openVideoTab, so the tab and players fetch it.
     */
    private final AppServer server = TestCynoToApp.appServer;
    private final VideoServer media = TestCynoToApp.videoServer;

    @Before
    public void setUp() {
        // Every data source reports 60000 ms, which is why the tests expect 30000 after seeking to
        // 50 percent and store a time_count of "60000".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // DBHelper keeps its helper for the process; each test has a new application and database.
        ReflectionHelpers.setStaticField(DBHelper.class, "sDbHelper", null);
    }

    /**
     * Reaches the MediaPlayer through two reflected fields, videoView and then mediaPlayer; it is
     * null until the shell has created it.
     */
    private static MediaPlayer player(VideoViewShell shell) {
        Object view = ReflectionHelpers.getField(shell, "videoView");
        return ReflectionHelpers.getField(view, "mediaPlayer");
    }

    /** Waits until the player of activity has opened url and is playing. */
    private static void awaitPlaying(final BesTVPlayBaseActivity activity, final String url) throws Exception {
        // The null check runs first so shadowOf is never handed a missing player, and the URL
        // match keeps the wait going until a switch to a new episode or channel has taken effect.
        await(() -> player(activity.mPlayer) != null
                && DataSource.toDataSource(url).equals(shadowOf(player(activity.mPlayer)).getDataSource())
                && activity.mPlayer.IsPrepared() && player(activity.mPlayer).isPlaying());
    }

    /** The play_record row of vid as column → value, or null. */
    private static Map<String, String> record(String vid) {
        // Queries play_record by vid only, taking all columns.
        Cursor cursor = DBHelper.getInstance(RuntimeEnvironment.getApplication()).query(VideoColumns.TABLE_NAME, null,
                VideoColumns.VID + "=?", new String[] {vid}, null, null, null);
        Map<String, String> row = null;
        // More than one row for a vid fails the test here, which is what the one-row-per-programme
        // test relies on.
        assertTrue(cursor.getCount() <= 1);
        // No row leaves row null, so tests can assert that a programme left no record.
        if (cursor.moveToFirst()) {
            row = new HashMap<String, String>();
            for (String column : cursor.getColumnNames()) {
                // Every column is read as a string, so numeric columns compare as text such as
                // "60000".
                row.put(column, cursor.getString(cursor.getColumnIndex(column)));
            }
        }
        cursor.close();
        return row;
    }

    /** Drags the seek bar to percent of the programme, as the user's finger lifts. */
    private static void seekTo(BesTVPlayActivity play, int percent) {
        SeekBar seek = (SeekBar) play.findViewById(R.id.seekbar);
        // Setting progress alone does not seek; the player reacts when tracking stops, so that
        // listener call is made by hand.
        seek.setProgress(percent);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
    }

    /** A series of two episodes in category 1 and its bitrates on the video server. */
    private void addSeries(String vid) throws Exception {
        server.videoCategories.add(category("1", "电视剧"));
        addEpisodes(vid);
    }

    /** Another series of two episodes in category 1. */
    private void addEpisodes(String vid) throws Exception {
        // Type "2" marks the item as a series; the title is "Series " plus the vid.
        server.videoItems("1").add(item("1", vid, "Series " + vid, "2"));
        JSONArray episodes = new JSONArray();
        for (int n = 1; n <= 2; n++) {
            // Episodes are numbered from 1, and each gets the fdn_code vid-fN that its rate below
            // is registered under.
            episodes.put(new JSONObject().put("num", String.valueOf(n)).put("fdn_code", vid + "-f" + n).put("isTrailer", "0"));
            media.addRate(vid, vid + "-f" + n, "SD 800", 800, "http://media/" + vid + "-" + n + ".mp4", false);
        }
        // A series leaves fdn_code1 empty and lists its episodes in fdn_code2; the single films in
        // later tests do the reverse.
        server.videoDetails.put(vid, new JSONObject().put("title", "Series " + vid).put("type", "2")
                .put("description", "Two episodes").put("fdn_code1", "").put("fdn_code2", episodes)
                .put("images", new JSONObject().put("img4", "http://img/" + vid + ".png")));
    }

    private BesTVPlayActivity openFromTab(HomeActivity home) throws Exception {
        return openFromTab(home, 0);
    }

    /** Opens the programme at position of category 1's grid on the video tab in the player. */
    private BesTVPlayActivity openFromTab(HomeActivity home, int position) throws Exception {
        final VideoFragment video = (VideoFragment) home.getSupportFragmentManager().findFragmentById(R.id.video_fragment);
        // Waits until the fragment holds two lists, so grid(video, 1) has a built grid to click.
        await(() -> video.mLists.size() == 2);
        AbsListView grid = grid(video, 1);
        grid.getChildAt(position).findViewById(R.id.main).performClick();
        // started returns the intent the click launched from home, and the player is built and set
        // up with that intent.
        return Robolectric.buildActivity(BesTVPlayActivity.class, started(home, BesTVPlayActivity.class)).setup().get();
    }

    @Test
    public void onDemandPlaysResumesAndSwitchesEpisodes() throws Exception {
        addSeries("v300");
        HomeActivity home = openVideoTab(server);
        BesTVPlayActivity play = openFromTab(home);
        awaitPlaying(play, "http://media/v300-1.mp4");
        assertEquals("Series v300  第1集", ((TextView) play.findViewById(R.id.top_movie_name)).getText().toString());
        assertEquals("SD", ((TextView) play.findViewById(R.id.tv_video_rate)).getText().toString());
        // At 50 percent of 60000 ms the player should reach 30000, which the next wait checks.
        seekTo(play, 50);
        await(() -> play.mPlayer.getCurrentPosition() >= 30000);
        // The top back icon finishes the player, and finishing writes the play_record row read
        // below.
        play.findViewById(R.id.iv_top_movie_name).performClick();
        assertTrue(play.isFinishing());
        Map<String, String> row = record("v300");
        assertEquals("1", row.get("episodes"));
        assertEquals("2", row.get("attr"));
        assertEquals("Series v300", row.get("name"));
        assertEquals("60000", row.get("time_count"));
        long saved = Long.parseLong(row.get("play_time_point"));
        // The saved point lies between the seek target and the end, since playback may run on a
        // little before closing.
        assertTrue(saved >= 30000 && saved < 60000);

        // opened again, it resumes at the saved point
        final BesTVPlayActivity again = openFromTab(home);
        awaitPlaying(again, "http://media/v300-1.mp4");
        await(() -> again.mPlayer.getCurrentPosition() >= saved);
        // the episode list returns the second episode, which plays and is recorded
        again.findViewById(R.id.ll_episode_all).performClick();
        // The episode screen is built from the intent the player started, and clicking the label
        // of item 1, the second episode, finishes it with a result.
        Intent pick = started(again, EpisodeActivity.class);
        Activity episodes = Robolectric.buildActivity(EpisodeActivity.class, pick).setup().get();
        AbsListView episodeGrid = (AbsListView) episodes.findViewById(R.id.grid_episode);
        episodeGrid.getAdapter().getView(1, null, episodeGrid).findViewById(R.id.label).performClick();
        assertTrue(episodes.isFinishing());
        // The result is passed back to the player with receiveResult, since the two activities
        // were built separately.
        shadowOf(again).receiveResult(pick, shadowOf(episodes).getResultCode(), shadowOf(episodes).getResultIntent());
        awaitPlaying(again, "http://media/v300-2.mp4");
        assertEquals("Series v300  第2集", ((TextView) again.findViewById(R.id.top_movie_name)).getText().toString());
        again.findViewById(R.id.iv_top_movie_name).performClick();
        // The same row is updated to episode 2 rather than a second row being added.
        assertEquals("2", record("v300").get("episodes"));
    }

    @Test
    public void aRecommendedSeriesShowsOnlyItsOwnEpisodes() throws Exception {
        addSeries("v700");
        // A second series in the same category gives the player one recommendation tile, which is
        // not the series being played.
        addEpisodes("v701");
        HomeActivity home = openVideoTab(server);
        BesTVPlayActivity play = openFromTab(home, 0);
        awaitPlaying(play, "http://media/v700-1.mp4");
        android.widget.LinearLayout tiles = (android.widget.LinearLayout) play.findViewById(R.id.ll_episode_recommendation);
        assertEquals(1, tiles.getChildCount());
        tiles.getChildAt(0).findViewById(R.id.main).performClick();
        awaitPlaying(play, "http://media/v701-1.mp4");
        // After switching, the episode selector holds only v701's two episodes, not the four of
        // both series.
        assertEquals(2, ((android.widget.RadioGroup) play.findViewById(R.id.rd_episode)).getChildCount());
    }

    @Test
    public void aTouchOnASportRecommendationPlaysIt() throws Exception {
        server.videoCategories.add(category("1", "体育"));
        for (String vid : new String[] {"v800", "v801"}) {
            // The sport pcid makes the player show its recommendations as a ListView row instead
            // of tiles.
            server.videoItems("1").add(item("1", vid, "Match " + vid, "1").put("pcid", VideoCid.Sport));
            server.videoDetails.put(vid, new JSONObject().put("title", "Match " + vid).put("type", "1").put("description", "")
                    .put("fdn_code1", vid + "-f").put("fdn_code2", new JSONArray()).put("images", new JSONObject().put("img4", "")));
            media.addRate(vid, vid + "-f", "HD 2000", 2000, "http://media/" + vid + ".mp4", false);
        }
        HomeActivity home = openVideoTab(server);
        final BesTVPlayActivity play = openFromTab(home, 0);
        awaitPlaying(play, "http://media/v800.mp4");
        final android.widget.ListView list = (android.widget.ListView) play.findViewById(R.id.list_episode_recommendation);
        await(() -> list.getChildCount() == 1);
        android.view.View row = list.getChildAt(0);
        // Touch coordinates are the centre of the first row, so down and up land on the same item
        // and count as a tap.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        awaitPlaying(play, "http://media/v801.mp4");
    }

    /**
     * Builds one schedule day; isNow is 1 only for the last entry of a day whose today flag is 1.
     * For three entries of times and titles in a today day, i = 2 equals length - 2, so the second
     * title is marked now.
     */
    private static JSONObject day(String day, int today, String... timesAndTitles) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < timesAndTitles.length; i += 2) {
            boolean now = today == 1 && i == timesAndTitles.length - 2;
            list.put(new JSONObject().put("time", timesAndTitles[i]).put("title", timesAndTitles[i + 1]).put("isNow", now ? 1 : 0));
        }
        return new JSONObject().put("day", day).put("isToday", today).put("list", list);
    }

    @Test
    public void livePlaysTheChannelAndACatchUpEntryOfItsDays() throws Exception {
        server.videoCategories.add(category(VideoCid.Live, "直播"));
        server.liveChannels.add(new JSONObject().put("tid", "t9").put("name", "Channel Nine").put("title", "Evening News")
                .put("title2", "Film").put("pic", "http://img/t9.png").put("icon", ""));
        // Three days with only the last marked today, so the pager is expected to open on page 2.
        server.liveSchedules.put("t9", new JSONArray().put(day("12-14 Mon", 0, "08:00", "Morning", "20:00", "News"))
                .put(day("12-15 Tue", 0, "08:00", "Morning", "20:00", "News"))
                .put(day("12-16 Wed", 1, "08:00", "Morning", "20:00", "News")));
        media.addChannel("t9", "http://live/t9.m3u8");
        // The catch-up URL is registered under the second day and its 08:00 entry, the first item
        // of that day's list.
        media.addProgramme("t9", "12-15 Tue", "08:00", "http://live/t9-1215-0800.m3u8");
        HomeActivity home = openVideoTab(server);
        final VideoFragment video = (VideoFragment) home.getSupportFragmentManager().findFragmentById(R.id.video_fragment);
        await(() -> video.mLists.size() == 2);
        grid(video, 1).getChildAt(0).findViewById(R.id.main).performClick();
        final BesTVPlayLiveActivity live = Robolectric.buildActivity(BesTVPlayLiveActivity.class,
                started(home, BesTVPlayLiveActivity.class)).setup().get();
        awaitPlaying(live, "http://live/t9.m3u8");
        await(() -> live.mLists.size() == 3);
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) live.findViewById(R.id.viewpager);
        // Pages follow the schedule order, so today is the last page.
        assertEquals(2, pager.getCurrentItem());   // today
        assertEquals("12-15 Tue", ((TextView) live.findViewById(R.id.rb_two)).getText().toString());
        live.findViewById(R.id.rb_two).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Builds item 0 of the second day's list through the adapter and clicks it, which should
        // switch playback to the catch-up URL.
        android.widget.ListView tuesday = (android.widget.ListView) live.mLists.get(1).findViewById(R.id.list_live_channel_item);
        tuesday.getAdapter().getView(0, null, tuesday).findViewById(R.id.main).performClick();
        awaitPlaying(live, "http://live/t9-1215-0800.m3u8");
        live.findViewById(R.id.iv_top_movie_name).performClick();
        assertTrue(live.isFinishing());
        Map<String, String> row = record("t9");
        // A live channel is recorded with attr "3" under its tid, with the channel name and
        // picture.
        assertEquals("3", row.get("attr"));
        assertEquals("Channel Nine", row.get("name"));
        assertEquals("http://img/t9.png", row.get("imgurl"));
    }

    /** A play_record row as the players write it. */
    private static void addRecord(String vid, String name, String attr, String episodes, String point, String count,
            long time) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("name", name);
        values.put("vid", vid);
        values.put("attr", attr);
        values.put("episodes", episodes);
        values.put("play_time_point", point);
        values.put("time_count", count);
        values.put("imgurl", "");
        values.put("cur_time", time);
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insert("play_record", values);
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheRecordsReopensOneAndDeletesTheSelected() throws Exception {
        addSeries("v400");
        long now = System.currentTimeMillis();
        addRecord("v400", "Series v400", "2", "2", "30000", "60000", now);
        // The live row gets an older cur_time than the series row; the test expects it listed
        // second.
        addRecord("t7", "Channel Seven", "3", "0", "0", "0", now - 60000);
        HomeActivity home = openVideoTab(server);
        final VideoFragment video = (VideoFragment) home.getSupportFragmentManager().findFragmentById(R.id.video_fragment);
        await(() -> video.getView() != null);
        video.getView().findViewById(R.id.iv_video_history).performClick();
        final PlayRecordActivity history = Robolectric.buildActivity(PlayRecordActivity.class,
                started(home, PlayRecordActivity.class)).setup().get();
        final android.widget.ListView list = (android.widget.ListView) history.findViewById(R.id.list_play_record);
        await(() -> list.getChildCount() == 2);
        assertEquals("Series v400  第2集", text(list.getChildAt(0), R.id.item_video_title));
        // A point of 30000 over a total of 60000 is shown as 0:00:30/0:01:00.
        assertEquals("0:00:30/0:01:00", text(list.getChildAt(0), R.id.item_video_desc));
        assertEquals("Channel Seven", text(list.getChildAt(1), R.id.item_video_title));
        // The live entry shows no progress text.
        assertEquals("", text(list.getChildAt(1), R.id.item_video_desc));

        // an entry reopens in its player at its episode and point
        list.performItemClick(list.getChildAt(0), 0, 0);
        final BesTVPlayActivity play = Robolectric.buildActivity(BesTVPlayActivity.class,
                started(history, BesTVPlayActivity.class)).setup().get();
        awaitPlaying(play, "http://media/v400-2.mp4");
        await(() -> play.mPlayer.getCurrentPosition() >= 30000);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The live entry instead starts the live player, passing its vid as the tid extra.
        assertEquals("t7", started(history, BesTVPlayLiveActivity.class).getStringExtra("tid"));

        // delete mode: the checked entry goes, the other stays
        history.findViewById(R.id.iv_record_delete).performClick();
        // Delete mode shows the row checkboxes; the wait makes sure the next click checks one
        // instead of opening a player.
        await(() -> list.getChildAt(1).findViewById(R.id.cb_video_record).getVisibility() == android.view.View.VISIBLE);
        list.performItemClick(list.getChildAt(1), 1, 1);
        history.findViewById(R.id.tv_select_delete).performClick();
        assertEquals(null, record("t7"));
        assertEquals("2", record("v400").get("episodes"));
        // The wait covers both the adapter count and the list's child views, so the remaining row
        // is laid out before its title is read.
        await(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals("Series v400  第2集", text(list.getChildAt(0), R.id.item_video_title));
    }

    /** The button of the latest dialog with this text. */
    private static android.view.View button(String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        // found.get(0) throws when the latest dialog has no view with this text, failing the test
        // at that point.
        return found.get(0);
    }

    @Test
    public void playRecordKeepsOneRowPerProgrammeAndNoneForOneThatDidNotLoad() throws Exception {
        server.videoCategories.add(category("1", "电影"));
        server.videoItems("1").add(item("1", "v500", "Film v500", "1"));
        // v501 is listed in the grid but has no details on the server, so opening it cannot load.
        server.videoItems("1").add(item("1", "v501", "Gone", "1"));
        server.videoDetails.put("v500", new JSONObject().put("title", "Film v500").put("type", "1").put("description", "")
                .put("fdn_code1", "v500-f").put("fdn_code2", new JSONArray()).put("images", new JSONObject().put("img4", "")));
        media.addRate("v500", "v500-f", "HD 2000", 2000, "http://media/v500.mp4", false);
        HomeActivity home = openVideoTab(server);
        final BesTVPlayActivity first = openFromTab(home, 0);
        awaitPlaying(first, "http://media/v500.mp4");
        // 25 percent of 60000 ms gives the 15000 waited for next.
        seekTo(first, 25);
        await(() -> first.mPlayer.getCurrentPosition() >= 15000);
        first.findViewById(R.id.iv_top_movie_name).performClick();
        final long saved = Long.parseLong(record("v500").get("play_time_point"));
        // The existing comment says a programme without episodes is episode 1; the value is stored
        // as "1".
        assertEquals("1", record("v500").get("episodes"));   // a programme without episodes is episode 1
        final BesTVPlayActivity second = openFromTab(home, 0);
        awaitPlaying(second, "http://media/v500.mp4");
        // The second open resumes at the first visit's saved point before seeking on to 75
        // percent, that is 45000.
        await(() -> second.mPlayer.getCurrentPosition() >= saved);
        seekTo(second, 75);
        await(() -> second.mPlayer.getCurrentPosition() >= 45000);
        second.findViewById(R.id.iv_top_movie_name).performClick();
        Map<String, String> row = record("v500");   // still one row, at the new point
        assertTrue(Long.parseLong(row.get("play_time_point")) >= 45000);
        assertEquals("Film v500", row.get("name"));
        // a programme the server doesn't know: the player says so and leaves no record
        BesTVPlayActivity gone = openFromTab(home, 1);
        // Waits for the dialog to be showing with that exact message, not merely created.
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.message))
                        .getText().toString().equals("视频不存在"));
        gone.findViewById(R.id.iv_top_movie_name).performClick();
        // Closing after the failed load leaves no row for v501.
        assertEquals(null, record("v501"));
    }

    @Test
    public void returningFromThePaymentPageChecksTheVideoVip() throws Exception {
        addSeries("v600");
        HomeActivity home = openVideoTab(server);
        AppServer.Account account = server.account("13800000031");
        // The VIP flag lives on the account profile the server returns, so changing it later
        // changes what the player's next check sees.
        account.profile.put("video_vip", new JSONObject().put("has_video_vip", false)
                .put("video_pay_url", server.baseUrl() + "/pay/vip"));
        final BesTVPlayActivity play = openFromTab(home);
        awaitPlaying(play, "http://media/v600-1.mp4");
        // the player's check after the payment page (request 10009): still no VIP, so it pauses and offers VIP again
        ReflectionHelpers.callInstanceMethod(play, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 10009),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_CANCELED),
                ReflectionHelpers.ClassParameter.from(Intent.class, null));
        // The flag and a showing dialog are both required before checking that playback was
        // paused.
        await(() -> play.is_show_vip_dialog && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(play.mPlayer.IsPaused());
        button("立即开通").performClick();
        Intent pay = started(play, io.cynoto.hybrid.WebviewActivity.class);
        // The offer button opens the web view with the profile's payment URL.
        assertEquals(server.baseUrl() + "/pay/vip", pay.getStringExtra("url"));
        // paid: back from the payment page the check finds the VIP and the dialog stays closed
        account.profile.getJSONObject("video_vip").put("has_video_vip", true);
        // The current dialog is kept so that afterwards it can be shown as closed and no new
        // dialog is shown in its place.
        android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(play).receiveResult(pay, Activity.RESULT_OK, null);
        await(() -> !play.is_show_vip_dialog);
        assertTrue(offer == org.robolectric.shadows.ShadowDialog.getLatestDialog() && !offer.isShowing());
        // Having the VIP, the player stays open and keeps going.
        assertTrue(!play.isFinishing());
    }
}
