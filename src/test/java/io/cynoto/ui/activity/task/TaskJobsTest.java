/*
 * Walks the task screens the way a user reaches them, each against the in-process AppServer. The
 * screens covered are the earn button's task list and where each daily task type leads, the task
 * centre's two tabs, the once-a-day newbie reward dialog, a task pack opened through an item
 * action, the app list, and exchanging points for net time. Tests first fill the server's task,
 * view, pack and exchange lists and log in with openHome. They then rebuild each started screen
 * from its intent and await the asynchronous loads. pointBack undoes the global changes tests
 * make: api type, app config, IVJAPI.sAppidStatus and the paused choreographer.
 */
package io.cynoto.ui.activity.task;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fingermobi.vj.activity.QdiActivity;
import com.fingermobi.vj.listener.IVJAPI;

import io.cynoto.TestCynoToApp;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.manager.TaskManager;
import io.cynoto.ui.fragment.NotCompleteTaskFragment;
import io.cynoto.ui.fragment.TaskListFragment;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.appinfo.AppInfoActivity;
import io.cynoto.ui.activity.updateprofile.UpdateProfileActivity;
import io.cynoto.ui.view.DialogADView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static io.cynoto.AppTestSupport.await;
import static io.cynoto.AppTestSupport.openHome;
import static io.cynoto.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The task screens as the app reaches them: the earn button's task list, the task centre, packs, surveys, points. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
    /**
     * Shared server; its lists are filled per test and read back in the assertions.
     */
    private final AppServer server = TestCynoToApp.appServer;

    /** The mixed environment (api_type 2) as RefreshAppConfig saves it: the login also gives a platform user id. */
    void useMixedApi() throws Exception {
        // Writing the config is not enough by itself: the app is pointed at the server again, its
        // cached config is dropped and initEnv runs again, the same three steps pointBack uses to
        // return to type 0.
        server.config.put("api_type", 2);
        AppServer.pointApp(RuntimeEnvironment.getApplication(), server);
        Global.setAppConfig(null);
        Global.initEnv(RuntimeEnvironment.getApplication());
    }

    /**
     * Restores each global a test here may change: chooseExchange pauses the choreographer, the
     * earn-button test sets IVJAPI.sAppidStatus to 1, and useMixedApi sets api type 2.
     */
    @After
    public void pointBack() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        IVJAPI.sAppidStatus = 0;
        server.config.put("api_type", 0);
        AppServer.pointApp(RuntimeEnvironment.getApplication(), server);
        Global.setAppConfig(null);
        Global.initEnv(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the first fragment of the centre that is an instance of cls and already has a view,
     * or null. Null entries are skipped, and a fragment without a view does not count, so callers
     * await a non-null result before reading its views.
     */
    static android.support.v4.app.Fragment fragment(TaskCenterActivity centre, Class<?> cls) {
        for (android.support.v4.app.Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (f != null && cls.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Builds a task as the server lists it, always of type app, with a package derived from the id
     * (id 41 gives com.example.task41). The tests pair status 0 with new, 1 with in_process and 2
     * with finished.
     */
    public static JSONObject task(int id, String name, int status) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("status", status).put("type", "app")
                .put("brief", name + " brief").put("ing_label", "进行中").put("ing_label_color", "#ff6600")
                .put("complete_time", "0").put("total_score", 30).put("apk_package", "com.example.task" + id)
                .put("labels", new JSONArray().put("新")).put("phase_descs", new JSONArray());
    }

    /**
     * Builds a daily task whose title and desc are the same text, worth 5 points and tied to
     * task_id 2. The list shows the 5 as 5Hi点, and the ActiveApp row opens AppInfoActivity with id
     * 2, matching this task_id.
     */
    public static JSONObject daily(int id, String type, String url, String desc) throws Exception {
        return new JSONObject().put("id", id).put("type", type).put("url", url).put("desc", desc)
                .put("title", desc).put("score", 5).put("task_id", "2");
    }

    @Test
    public void theEarnButtonOpensTheTaskListWithNewUnfinishedAndDailyTasksWhoseClicksGoWhereTheirTypeSays()
            throws Exception {
        // One new and one in-process task; the await after login waits for exactly one of each in
        // TaskManager.
        server.addTask(task(1, "新任务", 0), "new");
        server.addTask(task(2, "进行中任务", 1), "in_process");
        // One daily task per click type the list handles, in the order they are clicked below;
        // entry i gets id 100 + i and desc 每日i.
        String[][] dailies = {{"Web", "http://m.vendor.example/daily"}, {"ActiveApp", ""}, {"UserInfo", ""},
                {"FirstCharge", ""}, {"Native", "setVJAction"}, {"Activity", TaskCenterActivity.class.getName()}};
        for (int i = 0; i < dailies.length; i++) {
            server.dailyTasks.add(daily(100 + i, dailies[i][0], dailies[i][1], "每日" + i));
        }
        // A task_head module with one content whose icon is served by the server; waiting for GET
        // /view/contents/77 makes sure that header load has run before the checks.
        server.view("modules/task_head").add(new JSONObject().put("id", 77));
        server.view("contents/77").add(new JSONObject().put("title", "ad").put("icon", server.putImage("/img/ad.png")));
        // Set before login; pointBack puts it back to 0.
        IVJAPI.sAppidStatus = 1;
        useMixedApi();
        HomeActivity home = openHome(server, "13800000901");
        // The task lists are loaded in the background after login, so both must be non-null before
        // their sizes are read.
        await(() -> TaskManager.instance.getUnCompleteTask() != null && TaskManager.instance.getNewTasks() != null
                && TaskManager.instance.getUnCompleteTask().size() == 1 && TaskManager.instance.getNewTasks().size() == 1);
        ((RadioGroup) home.findViewById(R.id.main_radio_group)).getChildAt(1).performClick();
        View cynoto = home.getSupportFragmentManager().findFragmentById(R.id.cynoto_fragment).getView();
        cynoto.findViewById(R.id.get).performClick();
        final TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class, started(home, TaskListActivity.class))
                .setup().get();
        final ListView newTasks = (ListView) list.findViewById(R.id.newtask_listview);
        final LinearLayout mine = (LinearLayout) list.findViewById(R.id.mytask_layout);
        final LinearLayout daily = (LinearLayout) list.findViewById(R.id.activitytask_layout);
        // The list is ready only when the new-task adapter exists, there is one row of mine, there
        // is one daily row per entry of dailies, and the header content has been requested.
        await(() -> newTasks.getAdapter() != null && mine.getChildCount() == 1 && daily.getChildCount() == dailies.length
                && server.received("GET", "/view/contents/77"));
        assertEquals(1, newTasks.getAdapter().getCount());
        assertEquals("进行中任务", ((TextView) mine.getChildAt(0).findViewById(R.id.mytask_item_name)).getText().toString());
        assertEquals("每日0", ((TextView) daily.getChildAt(0).findViewById(R.id.layout_dailytask_item_desc)).getText().toString());
        // The daily task's score of 5 is shown with the suffix Hi点.
        assertEquals("5Hi点", ((TextView) daily.getChildAt(0).findViewById(R.id.layout_dailytask_item_point)).getText().toString());
        // my task opens the app task
        mine.getChildAt(0).performClick();
        // The in-process task has id 2, which reaches AppInfoActivity as a string extra.
        assertEquals("2", started(list, AppInfoActivity.class).getStringExtra("id"));
        daily.getChildAt(0).performClick();
        // The Web row opens its own url in WebviewActivity.
        assertEquals("http://m.vendor.example/daily", started(list, WebviewActivity.class).getStringExtra("url"));
        daily.getChildAt(1).performClick();
        // The ActiveApp row has an empty url and opens AppInfoActivity with the daily's task_id 2.
        assertEquals("2", started(list, AppInfoActivity.class).getStringExtra("id"));
        daily.getChildAt(2).performClick();
        // The UserInfo row opens profile editing; only that it starts is checked.
        started(list, UpdateProfileActivity.class);
        daily.getChildAt(3).performClick();
        // The FirstCharge row ignores its empty url and opens the server's charge page.
        assertEquals("http://m.vendor.example/charge", started(list, WebviewActivity.class).getStringExtra("url"));
        daily.getChildAt(4).performClick();
        // The Native row with url setVJAction starts QdiActivity.
        started(list, QdiActivity.class);
        daily.getChildAt(5).performClick();
        // The Activity row starts the class named in its url.
        started(list, TaskCenterActivity.class);
    }

    @Test
    public void theUserCentresTaskButtonOpensTheTaskCentreWhoseTwoTabsListTheServersTasks() throws Exception {
        server.addTask(task(3, "进行中A", 1), "in_process");
        server.addTask(task(4, "进行中B", 1), "in_process");
        server.addTask(task(5, "已完成", 2), "finished");
        server.dailyTasks.add(daily(110, "Web", "http://m.vendor.example/d", "每日完成"));
        // Daily task 110 is marked finished on the server, so the finished tab shows it beside the
        // finished task.
        server.dailyFinished.add(110);
        HomeActivity home = openHome(server, "13800000902");
        // Waits until TaskManager holds one finished task and two unfinished ones before opening
        // the centre.
        await(() -> TaskManager.instance.getFinishedTasks() != null
                && TaskManager.instance.getFinishedTasks().getTasks().size() == 1
                && TaskManager.instance.getUnCompleteTask() != null && TaskManager.instance.getUnCompleteTask().size() == 2);
        ((RadioGroup) home.findViewById(R.id.main_radio_group)).getChildAt(2).performClick();
        // The third radio button has switched home to the user tab; its task_layout may appear
        // only after the fragment's content loads, hence the await.
        final View user = home.getSupportFragmentManager().findFragmentById(R.id.user_fragment).getView();
        await(() -> user.findViewById(R.id.task_layout) != null);
        user.findViewById(R.id.task_layout).performClick();
        final TaskCenterActivity centre = Robolectric.buildActivity(TaskCenterActivity.class,
                started(home, TaskCenterActivity.class)).setup().get();
        final android.widget.TabHost tabHost = (android.widget.TabHost) centre.findViewById(android.R.id.tabhost);
        // Both tabs' fragments must exist and have views before their lists are looked up.
        await(() -> fragment(centre, NotCompleteTaskFragment.class) != null
                && fragment(centre, TaskListFragment.class) != null);
        final android.widget.ExpandableListView going = (android.widget.ExpandableListView)
                fragment(centre, NotCompleteTaskFragment.class).getView().findViewById(R.id.taskinfo_expandable_listview);
        // The two in-process tasks become two groups of the expandable list.
        await(() -> going.getExpandableListAdapter().getGroupCount() == 2);
        // what the tab indicator's click does (Robolectric's TabHost keeps its indicators out of the TabWidget)
        tabHost.setCurrentTab(1);
        final ListView done = (ListView) fragment(centre, TaskListFragment.class).getView()
                .findViewById(R.id.tasklist_listview);
        // Two items: the finished task plus the finished daily task.
        await(() -> tabHost.getCurrentTab() == 1 && done.getAdapter().getCount() == 2);
        // The finished task comes first and the finished daily task second.
        assertEquals("已完成", ((io.cynoto.bean.Task) done.getAdapter().getItem(0)).getName());
        assertEquals("每日完成", ((io.cynoto.bean.Task) done.getAdapter().getItem(1)).getName());
    }

    @Test
    public void homeReceivesTheDaysNewbieRewardOnceAndShowsTheServersMessage() throws Exception {
        // A new account with 3 newbie days left.
        server.addAccount("13800000903", "secret1", "Tester").newbieDaysLeft = 3;
        HomeActivity home = openHome(server, "13800000903");
        // After login, home receives the day's reward without any click and shows the server's
        // message in a DialogADView. The wait also requires the receive request, so the day count
        // has already changed.
        await(() -> ShadowDialog.getLatestDialog() instanceof DialogADView && ShadowDialog.getLatestDialog().isShowing()
                && server.received("GET", "/user/receive_newbie_days"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Receiving takes the count from 3 to 2, and the message reports the 2 days left.
        assertEquals("新手奖励已领取，还剩2天", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(2, server.account("13800000903").newbieDaysLeft);
        ((Button) dialog.findViewById(R.id.positive_button)).performClick();
        assertTrue(!dialog.isShowing());
        // the same day, a new home only checks: nothing more to receive
        final int checks = count("/user/check_newbie_days");
        Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup();
        await(() -> count("/user/check_newbie_days") > checks);
        // Runs the main looper 20 times for 20 ms each after the check, so any receive that would
        // follow it has time to be sent before the count is read.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Exactly one receive over both homes, and the count stays at 2.
        assertEquals(1, count("/user/receive_newbie_days"));
        assertEquals(2, server.account("13800000903").newbieDaysLeft);
    }

    @Test
    public void theCynotoTabsTaskPackOpensThePackWithItsTasksAndItsDescription() throws Exception {
        server.addTask(task(41, "包内任务A", 1), "in_process");
        server.addTask(task(42, "包内任务B", 2), "finished");
        // Pack 5 lists task 41 as still to finish and task 42 as finished.
        server.taskPacks.put("5", new JSONObject().put("title", "十二月任务包").put("time", "2026-12-01至2026-12-31")
                .put("task_count", "1/2").put("reward", "30天上网时间")
                .put("finishing_task", new JSONArray().put(41)).put("finished_task", new JSONArray().put(42)));
        // The pack is opened by class name: an item's action of type activity (the cynoto tab's pack module is
        // never loaded: CynoToFragment.loadTaskGroup has no caller), as any module item or message runs it.
        JSONObject action = new JSONObject().put("type", "activity")
                .put("uri", io.cynoto.ui.activity.TaskPackActivity.class.getName()).put("params", "groupId=5");
        HomeActivity home = openHome(server, "13800000904");
        // The action is parsed by the app's own gson instance into an ItemAction and run with no
        // view and home as context; its params groupId=5 become a string extra.
        io.cynoto.third.gson.Builder.DEFAULT.getDefaultInstance().fromJson(action.toString(), io.cynoto.bean.ItemAction.class)
                .goAction(null, home);
        Intent packIntent = started(home, io.cynoto.ui.activity.TaskPackActivity.class);
        assertEquals("5", packIntent.getStringExtra("groupId"));
        io.cynoto.ui.activity.TaskPackActivity pack = Robolectric.buildActivity(io.cynoto.ui.activity.TaskPackActivity.class,
                packIntent).setup().get();
        final ListView tasks = (ListView) pack.findViewById(R.id.listview);
        // Both pack tasks are loaded once the adapter holds two items.
        await(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 2);
        assertEquals("十二月任务包", ((TextView) pack.findViewById(R.id.title)).getText().toString());
        assertEquals("30天上网时间", ((TextView) pack.findViewById(R.id.reward)).getText().toString());
        // Maps each task's name to its pack label, so the checks do not depend on the adapter's
        // order.
        java.util.Map<String, String> states = new java.util.HashMap<String, String>();
        for (int i = 0; i < 2; i++) {
            io.cynoto.bean.Task t = (io.cynoto.bean.Task) tasks.getAdapter().getItem(i);
            states.put(t.getName(), t.getTaskPack());
        }
        // A task in finishing_task is labelled 去完成, and one in finished_task is labelled 已完成.
        assertEquals("去完成", states.get("包内任务A"));
        assertEquals("已完成", states.get("包内任务B"));
        // The title bar's right button opens the pack's description screen.
        pack.findViewById(R.id.layout_title_right).performClick();
        io.cynoto.ui.activity.TaskPackInfoActivity info = Robolectric.buildActivity(
                io.cynoto.ui.activity.TaskPackInfoActivity.class,
                started(pack, io.cynoto.ui.activity.TaskPackInfoActivity.class)).setup().get();
        assertEquals("套餐说明", ((TextView) info.findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void theAppListLoadsItsViewAndClosesItsWaitDialog() throws Exception {
        server.view("soft").add(new JSONObject().put("id", 3).put("title", "应用"));
        openHome(server, "13800000905");
        final io.cynoto.ui.activity.app.AppListActivity apps = Robolectric.buildActivity(
                io.cynoto.ui.activity.app.AppListActivity.class).setup().get();
        // Done once the soft view has been requested and the wait dialog is closed or was never
        // shown.
        await(() -> server.received("GET", "/view/soft")
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(apps.getString(R.string.activity_app_list_title), ((TextView) apps.findViewById(R.id.header_title))
                .getText().toString());
    }

    /** What the app gives ChargeActivity as its extra data: the result of its own /exchange_list call (Get.CHARGE). */
    private io.cynoto.api.CallResult<?> exchangeList() throws Exception {
        // A one-element array lets the anonymous callback hand its result out to this method.
        final io.cynoto.api.CallResult<?>[] result = new io.cynoto.api.CallResult<?>[1];
        io.cynoto.api.ApiGlobal.executeApiForUI(io.cynoto.api.ApiType.TYPE_GET_CHARGE, new java.util.HashMap<String, Object>(),
                new io.cynoto.api.UICallback<Object>() {
                    @Override
                    public void call(io.cynoto.api.CallResult<Object> r) {
                        result[0] = r;
                    }
                });
        // The callback comes later, so this polls until it has stored a result.
        await(() -> result[0] != null);
        return result[0];
    }

    /** Logs in with points, opens ChargeActivity with the server's exchange options and clicks the option at position. */
    private io.cynoto.ui.activity.charge.ChargeActivity chooseExchange(String phone, int points, int position) throws Exception {
        // Two options: 1 day for 100 points, and 7 days for 500 points with discount 8.
        server.exchangeOptions.add(new JSONObject().put("day", 1).put("score", 100).put("discount", 0));
        server.exchangeOptions.add(new JSONObject().put("day", 7).put("score", 500).put("discount", 8));
        // The account's points are stored in its profile's v_score.
        server.addAccount(phone, "secret1", "Tester").profile.put("v_score", points);
        HomeActivity home = openHome(server, phone);
        // Waits until the logged-in user carries the given points, so the score field below can be
        // checked against them.
        await(() -> Global.getUser() != null && Global.getUser().getvScore() == points);
        // The screen gets its options from the data extra and does not load them itself here.
        Intent intent = new Intent(home, io.cynoto.ui.activity.charge.ChargeActivity.class).putExtra("data", exchangeList());
        // the first-use guide's finger pulses without end: frames come only as the clock is advanced
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        io.cynoto.ui.activity.charge.ChargeActivity charge = Robolectric.buildActivity(
                io.cynoto.ui.activity.charge.ChargeActivity.class, intent).setup().get();
        android.widget.GridView grid = (android.widget.GridView) charge.findViewById(R.id.gridView_charge);
        // Both server options are shown, and the score field shows the user's points unchanged.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(String.valueOf(points), ((TextView) charge.findViewById(R.id.score)).getText().toString());
        // Position 1 is the 7-day option: 7 as its day, (需要500Hi点) as its price, and its corner
        // icon shown for this discounted option.
        View week = grid.getAdapter().getView(1, null, grid);
        assertEquals("7", ((TextView) week.findViewById(R.id.item_day)).getText().toString());
        assertEquals("(需要500Hi点)",
                ((TextView) week.findViewById(R.id.item_point)).getText().toString());
        assertEquals(View.VISIBLE, week.findViewById(R.id.item_iconcorner).getVisibility());
        // The position is passed both as the position and as the id; both tests use 1, the
        // 500-point option.
        grid.performItemClick(week, position, position);
        // The click answers with a DialogADView, either a confirmation or a refusal depending on
        // the points.
        await(() -> ShadowDialog.getLatestDialog() instanceof DialogADView && ShadowDialog.getLatestDialog().isShowing());
        return charge;
    }

    @Test
    public void chargeShowsTheExchangeOptionsItIsGivenAndExchangesPointsForNetTime() throws Exception {
        // 600 points against the 500-point option, enough to exchange.
        final io.cynoto.ui.activity.charge.ChargeActivity charge = chooseExchange("13800000906", 600, 1);
        // the first-use guide of the exchange screen is shown once
        assertTrue(!io.cynoto.manager.GuideManager.instance.needShow(io.cynoto.manager.GuideManager.CHOOSE_CHARGE));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().startsWith("确定使用500"));
        ((Button) dialog.findViewById(R.id.positive_button)).performClick();
        // Confirming sends the exchange, and the screen finishes once it is done.
        await(charge::isFinishing);
        // 600 − 500 leaves 100 points on the server.
        assertEquals(100, server.account("13800000906").profile.getInt("v_score"));
        // net_end becomes 7 × 86400 = 604800 seconds, the option's 7 days in seconds.
        assertEquals(7 * 86400L, server.account("13800000906").profile.getLong("net_end"));
    }

    @Test
    public void chargeWithTooFewPointsSaysSoAndOffersTheChargePageInstead() throws Exception {
        // 300 points are fewer than the 500 the option needs.
        io.cynoto.ui.activity.charge.ChargeActivity charge = chooseExchange("13800000907", 300, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前只有300Hi点,兑换7天免费上网时间需要500Hi点，无法进行兑换",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        ((Button) dialog.findViewById(R.id.positive_button)).performClick();
        // Confirming the refusal opens the charge page in WebviewActivity instead.
        assertEquals(io.cynoto.api.Mobile.CHARGE.getUrl(), started(charge, WebviewActivity.class).getStringExtra("url"));
        // No exchange request reached the server, so the points stay at 300.
        assertEquals(300, server.account("13800000907").profile.getInt("v_score"));
        assertTrue(!server.received("POST", "/exchange"));
    }

    /**
     * Counts the server's requests whose path equals path exactly, whatever their method.
     */
    private int count(String path) {
        int n = 0;
        for (AppServer.Request request : server.requests) {
            n += request.path.equals(path) ? 1 : 0;
        }
        return n;
    }
}
