/*
 * Runs an app task from end to end under Robolectric against the shared AppServer. appTask puts a
 * generated APK, images and three phases on the server, and openTask walks from Home through the
 * earn tab's task list to AppInfoActivity. download starts the APK fetch, packageBroadcast plays
 * the system installing or removing a package, and report reads back what the server received. The
 * static helpers are public and other test classes call them, so their device setup (a mounted
 * card with free space, a cleared APK folder) is part of what callers rely on. The tests cover
 * reports, including one refused and sent again, the reward claim, a fully played phase,
 * screenshots, appeals and game pages.
 */
package io.cynoto.ui.activity.appinfo;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.cynoto.TestCynoToApp;
import io.cynoto.constants.persistence.ReportStatus;
import io.cynoto.db.DBHelper;
import io.cynoto.manager.TaskManager;
import io.cynoto.persistence.dao.DaoLocator;
import io.cynoto.persistence.dao.TaskReportDAO;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.task.TaskListActivity;
import io.cynoto.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static io.cynoto.AppTestSupport.await;
import static io.cynoto.AppTestSupport.openHome;
import static io.cynoto.AppTestSupport.started;
import static io.cynoto.ui.activity.task.TaskJobsTest.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An app task as the task list opens it: details, download, install, the install report and the phase rewards. */
@RunWith(RobolectricTestRunner.class)
public class AppTaskTest {
    /**
     * Shared with the rest of the run through TestCynoToApp; each test uses its own task id,
     * package and phone, so entries left by earlier tests do not get in the way.
     */
    private final AppServer server = TestCynoToApp.appServer;

    /** An in-process app task whose APK the server serves: phase 0 done, phase 1 done but not rewarded, phase 2 open. */
    public static JSONObject appTask(AppServer server, int id, String pkg, int size) throws Exception {
        // The APK bytes follow a fixed pattern of the index and the id, so tasks serve different
        // contents and a download can be compared byte for byte; for id 7, byte 1 is 1 * 31 + 7 =
        // 38.
        byte[] apk = new byte[size];
        for (int i = 0; i < size; i++) {
            apk[i] = (byte) (i * 31 + id);
        }
        // The server serves the bytes at this path, and the task's link below points at the same
        // path, so a download reaches this array.
        server.apks.put("/apk/" + pkg + ".apk", apk);
        // The task page shows two step rows for these three phases: row 0 is phase 1 and row 1 is
        // phase 2, which is how the tests index them.
        JSONArray phases = new JSONArray()
                .put(new JSONObject().put("status", 2).put("desc", "下载安装").put("score", 5))
                .put(new JSONObject().put("status", 1).put("desc", "试玩1分钟").put("score", 20).put("time", 60)
                        .put("progress", 60))
                .put(new JSONObject().put("status", 0).put("desc", "第二天再玩2分钟").put("score", 10).put("time", 120)
                        .put("progress", 30).put("complete_time", "0"));
        // task(...) comes from TaskJobsTest; apk_size is a byte count that the page shows in K, so
        // 200 * 1024 = 204800 bytes reads as 200.0K.
        JSONObject task = task(id, "应用" + id, 1).put("apk_package", pkg).put("apk_size", size)
                .put("link", server.baseUrl() + "/apk/" + pkg + ".apk").put("detail", "好玩的应用")
                .put("screen_shots", new JSONArray().put(server.putImage("/img/s1.png")).put(server.putImage("/img/s2.png")))
                .put("head_img", server.putImage("/img/head.png")).put("phase_descs", phases);
        // Added as in_process, the state that puts the task among the unfinished ones that
        // openTask waits for and clicks.
        server.addTask(task, "in_process");
        return task;
    }

    /** Opens the earn button's task list and clicks the unfinished task there. */
    public static AppInfoActivity openTask(AppServer server, String phone, final int id) throws Exception {
        // openHome logs the phone in and returns Home, and the overload below takes over from
        // there.
        return openTask(openHome(server, phone), id);
    }

    /** From Home, opens the earn button's task list and clicks the unfinished task id ("应用" + id) there. */
    public static AppInfoActivity openTask(HomeActivity home, final int id) throws Exception {
        // Waits until TaskManager has loaded the unfinished tasks and knows this id; otherwise the
        // list could be built before the task is in it.
        await(() -> TaskManager.instance.getUnCompleteTask() != null && TaskManager.instance.getById(id) != null);
        ((RadioGroup) home.findViewById(R.id.main_radio_group)).getChildAt(1).performClick();
        // Child 1 of the radio group switches Home to its second tab, whose fragment's get button
        // starts the task list.
        home.getSupportFragmentManager().findFragmentById(R.id.cynoto_fragment).getView().findViewById(R.id.get)
                .performClick();
        // started gives back the intent Home started for TaskListActivity, and the list screen is
        // built from it so that it gets the same extras.
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class, started(home, TaskListActivity.class))
                .setup().get();
        final LinearLayout mine = (LinearLayout) list.findViewById(R.id.mytask_layout);
        // The rows are added asynchronously; their count must equal the unfinished tasks before
        // the names are searched.
        await(() -> mine.getChildCount() == TaskManager.instance.getUnCompleteTask().size());
        // Every row whose name matches is clicked; with distinct ids exactly one row is named "应用"
        // + id.
        for (int i = 0; i < mine.getChildCount(); i++) {
            TextView name = (TextView) mine.getChildAt(i).findViewById(R.id.mytask_item_name);
            if (("应用" + id).equals(name.getText().toString())) {
                mine.getChildAt(i).performClick();
            }
        }
        // the device has an SD card with free space where the APKs go (Utils keeps the APK folder of an earlier test)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(Utils.class, "apkDir", null);
        // Registers stats of 100000 blocks, 50000 free and 50000 available for the external
        // storage directory, so the app sees free space there.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // The storage is prepared before AppInfoActivity is built, so the screen's setup already
        // finds it.
        return Robolectric.buildActivity(AppInfoActivity.class, started(list, AppInfoActivity.class)).setup().get();
    }

    /** Logs phone in, opens app task id (package pkg) and downloads it until the install is about to start. */
    public static void download(AppServer server, String phone, int id, final String pkg) throws Exception {
        // A 4096-byte APK keeps the download short.
        appTask(server, id, pkg, 4096);
        openTask(server, phone, id).findViewById(R.id.activity_appinfo_download_framelayout).performClick();
        // Returns once the app task DAO has an install record for pkg with op time 0, the state
        // callers expect before they send the install broadcast.
        await(() -> DaoLocator.getAppTaskDAO().getInstallTaskByPackageAndOpTime(pkg, 0) != null);
    }

    /** The system installs (ACTION_PACKAGE_ADDED) or removes pkg and tells the app's receivers. */
    public static void packageBroadcast(String action, String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.firstInstallTime = System.currentTimeMillis();
        // The package is added to or removed from the shadow package manager before the broadcast,
        // so receivers find the package manager already in the new state.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        } else {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(pkg);
        }
        // The data URI has the package: scheme that package broadcasts use.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        // Idling the main looper delivers the broadcast to the registered receivers before the
        // helper returns.
        ShadowLooper.idleMainLooper();
    }

    /** The first task report of action the server got, or null. */
    public static Map<String, String> report(AppServer server, String action) {
        // taskReports is scanned in the order the server stored them; a report with no action key
        // never matches, since action.equals(null) is false.
        for (Map<String, String> report : server.taskReports) {
            if (action.equals(report.get("action"))) {
                return report;
            }
        }
        return null;
    }

    @Test
    public void aFinishedDownloadIsReportedAndAReportRefusedOnceIsSentAgainUntilFinished() throws Exception {
        // Set to 1 so that one task report is refused; the wait below shows that it is the
        // download's report that ends in ERROR.
        server.refuseTaskReports = 1;
        download(server, "13800000915", 10, "com.example.reported");
        final TaskReportDAO reports = DaoLocator.getTaskReportDAO();
        await(() -> reports.listTaskByStatus(ReportStatus.ERROR).size() == 1); // the download's report, refused
        // the install's report is the next one handed over: the refused one goes with it
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.reported");
        // Two FINISHED reports: the install's and the download's sent again with it.
        await(() -> reports.listTaskByStatus(ReportStatus.FINISHED).size() == 2);
        assertEquals("10", report(server, "download").get("task_id"));
        assertEquals("com.example.reported", report(server, "download").get("package_name"));
        // No report left in ERROR shows the refused one was sent again rather than dropped.
        assertTrue(reports.listTaskByStatus(ReportStatus.ERROR).isEmpty());
    }

    @Test
    public void anAppTaskDownloadsInstallsIsReportedAndItsDonePhaseIsRewarded() throws Exception {
        JSONObject task = appTask(server, 7, "com.example.demo", 200 * 1024);
        // The link is the key of the download row that DBHelper.getStatus reads.
        final String link = task.getString("link");
        final AppInfoActivity info = openTask(server, "13800000911", 7);
        assertEquals("应用7", ((TextView) info.findViewById(R.id.activity_appinfo_name)).getText().toString());
        assertEquals("好玩的应用", ((TextView) info.findViewById(R.id.activity_appinfo_introduce)).getText().toString());
        final LinearLayout steps = (LinearLayout) info.findViewById(R.id.activity_appinfo_taskstep);
        assertEquals(2, steps.getChildCount());
        assertEquals("下载（200.0K）", ((TextView) info.findViewById(R.id.activity_appinfo_download)).getText().toString());

        // download: the service fetches the file, the row ends finished (516) and the install screen opens
        info.findViewById(R.id.activity_appinfo_download_framelayout).performClick();
        await(() -> DBHelper.getInstance(info).getStatus(link) == 516);
        final Intent[] install = new Intent[1];
        // Drains every activity started on the application and keeps the last ACTION_VIEW intent
        // among them; other starts are passed over, and the poll ends once an install intent has
        // been seen.
        await(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                install[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : install[0];
            }
            return install[0] != null;
        });
        // The install intent carries the APK MIME type and a file URI whose file holds all 204800
        // bytes.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(200 * 1024, new java.io.File(install[0].getData().getPath()).length());
        // the finish reaches the screen through the main looper, the install screen from the download thread
        await(() -> "安装".equals(((TextView) info.findViewById(R.id.activity_appinfo_download)).getText().toString()));
        // Once the download has finished, the timing DAO lists task 7 among its saved ids.
        assertTrue(DaoLocator.getAppTaskTimingInfoDAO().getAllTaskIdsSaved().contains(7));

        // the system installs the app and tells the receiver: the install is reported
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.demo");
        // The install report reaches the server some time after the broadcast, hence the wait.
        await(() -> report(server, "install") != null);
        Map<String, String> report = report(server, "install");
        assertEquals("7", report.get("task_id"));
        assertEquals("com.example.demo", report.get("package_name"));

        // phase 1 is done: its reward is claimed and the row shows it taken
        final TextView claim = (TextView) steps.getChildAt(0).findViewById(R.id.activity_appinfo_steptask_go);
        // Row 0 is phase 1, done but not yet rewarded, so it offers the reward.
        assertEquals("领取奖励", claim.getText().toString());
        claim.performClick();
        await(() -> "已领取".equals(claim.getText().toString()));
        // On the server, phase 1 moves to status 2, and the account's v_score equals that phase's
        // score of 20.
        assertEquals(2, server.tasks.get(7).getJSONArray("phase_descs").getJSONObject(1).getInt("status"));
        assertEquals(20, server.account("13800000911").profile.getInt("v_score"));
        // Row 1 is phase 2, still open, so it keeps its to-do label.
        assertEquals("去完成", ((TextView) steps.getChildAt(1).findViewById(R.id.activity_appinfo_steptask_go)).getText()
                .toString());
    }

    @Test
    public void aPhaseWhoseWholeTimeIsPlayedShowsItsConfirmation() throws Exception {
        // Phase 2's progress is set to 120, its whole time, before the page loads, so its row
        // shows the confirmation text rather than an action.
        appTask(server, 11, "com.example.played", 4096).getJSONArray("phase_descs").getJSONObject(2).put("progress", 120);
        AppInfoActivity info = openTask(server, "13800000916", 11);
        TextView go = (TextView) ((LinearLayout) info.findViewById(R.id.activity_appinfo_taskstep)).getChildAt(1)
                .findViewById(R.id.activity_appinfo_steptask_go);
        assertEquals(info.getString(R.string.appinfo_taskstep_send_confirm_complete), go.getText().toString());
        assertFalse(go.isClickable());
    }

    @Test
    public void theHeaderImageOpensTheScreenshotsWhichPageOnASwipe() throws Exception {
        appTask(server, 8, "com.example.shots", 4096);
        AppInfoActivity info = openTask(server, "13800000912", 8);
        // The header image starts DetailImageActivity, titled with the task name.
        info.findViewById(R.id.appinfo_game_img).performClick();
        Intent shots = started(info, DetailImageActivity.class);
        assertEquals("应用8", shots.getStringExtra("title"));
        DetailImageActivity detail = Robolectric.buildActivity(DetailImageActivity.class, shots).setup().get();
        ViewFlow flow = (ViewFlow) detail.findViewById(R.id.viewflow);
        // Two pages, one for each screenshot URL in the task.
        assertEquals(2, flow.getAdapter().getCount());
        assertEquals(0, flow.getSelectedItemPosition());
        // A left swipe: down at x 400, moves to 250 and 100, and up at 50, all within 30 ms; 350
        // px to the left is what should turn the flow to the next page.
        long t = android.os.SystemClock.uptimeMillis();
        flow.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 400, 300, 0));
        flow.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 250, 300, 0));
        flow.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 100, 300, 0));
        flow.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, 50, 300, 0));
        final ViewFlow pages = flow;
        // The page change may animate, so the selected position is polled until it reaches 1.
        await(() -> pages.getSelectedItemPosition() == 1);
    }

    @Test
    public void theAppealLoadsTheQuestionTypesAsksForAChoiceAndUploadsTheAppeal() throws Exception {
        appTask(server, 9, "com.example.appeal", 4096);
        // The two question types the server lists; the wait below shows they come from GET
        // /task2/items.
        server.appealTypes.add("无法领取奖励");
        server.appealTypes.add("其他");
        AppInfoActivity info = openTask(server, "13800000913", 9);
        // The title bar's right button opens the overflow menu that holds the appeal entry.
        info.findViewById(R.id.layout_title_right).performClick();
        info.findViewById(R.id.activity_appinfo_overflow_appeal).performClick();
        final TaskAppealActivity appeal = Robolectric.buildActivity(TaskAppealActivity.class,
                started(info, TaskAppealActivity.class)).setup().get();
        final io.cynoto.ui.view.wheel.WheelView wheel = (io.cynoto.ui.view.wheel.WheelView)
                appeal.findViewById(R.id.activity_task_appeal_wheel);
        // The wheel shows the first type once the types arrive, but that alone does not count as a
        // choice.
        await(() -> server.received("GET", "/task2/items") && "无法领取奖励".equals(wheel.getSeletedItem()));
        ((android.widget.EditText) appeal.findViewById(R.id.appeal_content)).setText("做完了任务却没有拿到奖励");
        appeal.findViewById(R.id.appeal_submit).performClick();
        // Submitting before a type is confirmed through the wheel is refused with a toast, and
        // nothing is uploaded.
        assertEquals("请选择问题！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(server.appeals.isEmpty());
        // Opening the chooser and confirming the wheel copies the shown type into choose_textview.
        appeal.findViewById(R.id.choose_linearlayout).performClick();
        appeal.findViewById(R.id.wheel_confirm).performClick();
        assertEquals("无法领取奖励", ((TextView) appeal.findViewById(R.id.choose_textview)).getText().toString());
        appeal.findViewById(R.id.appeal_submit).performClick();
        // The appeal screen finishes after a successful upload; only then are the toast and the
        // stored appeal checked.
        await(appeal::isFinishing);
        assertEquals("提交成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("无法领取奖励", server.appeals.get(0).get("category"));
        assertEquals("做完了任务却没有拿到奖励", server.appeals.get(0).get("text"));
    }

    @Test
    public void aGameTaskOpensTheGameDetailsWithItsRelatedGamesAndDownloadsTheGame() throws Exception {
        // type game makes the app task page hand the task over to the game page.
        JSONObject task = appTask(server, 31, "com.example.game", 8192).put("type", "game");
        final String link = task.getString("link");
        // server.games is keyed by id: 31 is this game, and its one related entry points at 55
        // through relation_apk_url.
        server.games.put("31", new JSONObject().put("apk_name", "好游戏").put("apk_size", "8K").put("apk_labels", "休闲")
                .put("task_id", "31").put("apk_detail", "一个好游戏")
                .put("apk_images_http", new JSONArray().put(server.putImage("/img/g1.png")))
                .put("relation_apks", new JSONArray().put(new JSONObject().put("relation_apk_name", "相关游戏")
                        .put("relation_apk_url", "55")))
                .put("news", new JSONArray()));
        // Game 55 has no images, related games or news, so its page loads with empty sections.
        server.games.put("55", new JSONObject().put("apk_name", "相关游戏").put("apk_detail", "另一个游戏")
                .put("apk_images_http", new JSONArray()).put("relation_apks", new JSONArray()).put("news", new JSONArray()));
        AppInfoActivity info = openTask(server, "13800000914", 31);
        // the app task page hands a game over to the game page
        Intent gameIntent = started(info, io.cynoto.ui.activity.game.GameDetailsActivity.class);
        // The task page passes the task id as the extra id; the related game's page further down
        // gets its id as apkId instead.
        assertEquals("31", gameIntent.getStringExtra("id"));
        final io.cynoto.ui.activity.game.GameDetailsActivity game = Robolectric.buildActivity(
                io.cynoto.ui.activity.game.GameDetailsActivity.class, gameIntent).setup().get();
        final TextView name = (TextView) game.findViewById(R.id.tv_game_name);
        await(() -> "好游戏".equals(name.getText().toString()));
        // The game page shows its own download frame, and a click on it downloads the task's link.
        assertEquals(View.VISIBLE, game.findViewById(R.id.ll_appinfo_download_framelayout).getVisibility());
        game.findViewById(R.id.activity_appinfo_download_framelayout).performClick();
        // The same finished status 516 as for a download from the app task page.
        await(() -> DBHelper.getInstance(game).getStatus(link) == 516);
        // a related game opens its own page
        LinearLayout related = (LinearLayout) game.findViewById(R.id.ll_recommendation_game);
        // One related game gives one row.
        assertEquals(1, related.getChildCount());
        related.getChildAt(0).findViewById(R.id.main).performClick();
        Intent other = started(game, io.cynoto.ui.activity.game.GameDetailsActivity.class);
        assertEquals("55", other.getStringExtra("apkId"));
        final io.cynoto.ui.activity.game.GameDetailsActivity second = Robolectric.buildActivity(
                io.cynoto.ui.activity.game.GameDetailsActivity.class, other).setup().get();
        final TextView secondName = (TextView) second.findViewById(R.id.tv_game_name);
        // The second page loads its own data from the server, so its name is polled as well.
        await(() -> "相关游戏".equals(secondName.getText().toString()));
    }
}
