/*
 * Drives the survey path against the in-process AppServer. A daily task of type Activity, whose
 * url names InvestigateTaskActivity, leads from the home screen's second tab through
 * TaskListActivity to the survey list. From there the test opens one survey's web page and then
 * the list of answered surveys. Each screen is built by hand from the intent the previous screen
 * asked to start, and await polls until the server's answers reach the views. The api type is
 * switched to 2 for the test and back to 0 by the After method.
 */
package io.cynoto.ui.activity.task;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.cynoto.TestCynoToApp;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.loginregister.RegisterTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static io.cynoto.AppTestSupport.await;
import static io.cynoto.AppTestSupport.openHome;
import static io.cynoto.AppTestSupport.started;
import static io.cynoto.ui.activity.task.TaskJobsTest.daily;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Surveys as the app reaches them: a daily task of type Activity naming InvestigateTaskActivity, then "已参与". */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    /**
     * The server object held by the test application; the test fills its account, survey and daily
     * task lists before opening home.
     */
    private final AppServer server = TestCynoToApp.appServer;

    /**
     * Runs after the test whether it passes or fails, so api type 2 does not carry into other
     * tests.
     */
    @After
    public void backToTheAppApi() throws Exception {
        RegisterTest.useApiType(server, 0);
    }

    @Test
    public void aSurveyDailyTaskListsTheSurveysOpensOneWithTheUserIdAndShowsTheAnsweredOnesAuditState()
            throws Exception {
        // Type 2 is the mixed environment, in which the login also yields the user id that the
        // survey url and the answered list depend on.
        RegisterTest.useApiType(server, 2);
        String phone = "13800000951";
        AppServer.Account user = server.addAccount(phone, "secret1", "Tester");
        // One open survey whose url ends in uid=, so the click below can be checked for the user
        // id appended to it.
        server.surveys.add(new JSONObject().put("title", "上网习惯调研").put("length", "5分钟").put("end_time", "2026-12-31")
                .put("approval", "90%").put("reward_points", "50积分").put("url", "http://m.vendor.example/survey?uid="));
        // Two answered surveys, one under this user's id with status q and one under another id.
        // The answered list later holds exactly one entry, so only this user's entry reaches it.
        server.surveyAnswers.add(new JSONObject().put("userid", String.valueOf(user.userId)).put("title", "旧调研")
                .put("time", "2026-12-01").put("status", "q"));
        server.surveyAnswers.add(new JSONObject().put("userid", "999999").put("title", "别人的调研")
                .put("time", "2026-12-02").put("status", "cp"));
        // A daily task of type Activity carries the class name to open in its url field.
        server.dailyTasks.add(daily(120, "Activity", InvestigateTaskActivity.class.getName(), "参与调研"));
        HomeActivity home = openHome(server, phone);
        ((RadioGroup) home.findViewById(R.id.main_radio_group)).getChildAt(1).performClick();
        // The second radio button switches home to the cynoto tab, whose fragment holds the get
        // button that starts TaskListActivity.
        home.getSupportFragmentManager().findFragmentById(R.id.cynoto_fragment).getView().findViewById(R.id.get).performClick();
        TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class, started(home, TaskListActivity.class))
                .setup().get();
        final LinearLayout dailies = (LinearLayout) tasks.findViewById(R.id.activitytask_layout);
        // Daily tasks arrive asynchronously; with one daily task on the server the layout ends
        // with one row.
        await(() -> dailies.getChildCount() == 1);
        dailies.getChildAt(0).performClick();

        InvestigateTaskActivity surveys = Robolectric.buildActivity(InvestigateTaskActivity.class,
                started(tasks, InvestigateTaskActivity.class)).setup().get();
        final ListView list = (ListView) surveys.findViewById(R.id.investigate_listview);
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("上网习惯调研", ((TextView) row.findViewById(R.id.investigate_title)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.reward_day).getVisibility());
        row.performClick();
        Intent web = started(surveys, WebviewActivity.class);
        // The user id is appended directly to the survey's url; with a url ending in uid= this
        // gives a complete query.
        assertEquals("http://m.vendor.example/survey?uid=" + user.userId, web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("isADY", false));

        // The title bar's right button leads from the survey list to the answered surveys.
        surveys.findViewById(R.id.layout_title_right).performClick();
        ParticipationActivity answered = Robolectric.buildActivity(ParticipationActivity.class,
                started(surveys, ParticipationActivity.class)).setup().get();
        final ListView done = (ListView) answered.findViewById(R.id.participation_listview);
        await(() -> done.getChildCount() == 1);
        View entry = done.getChildAt(0);
        assertEquals("旧调研", ((TextView) entry.findViewById(R.id.title)).getText().toString());
        // Status q is shown as 不通过 together with the note 问卷配额已满, and the note view is made
        // visible for it.
        assertEquals("不通过", ((TextView) entry.findViewById(R.id.audit_state)).getText().toString());
        assertEquals("问卷配额已满", ((TextView) entry.findViewById(R.id.audit_note)).getText().toString());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.audit_note).getVisibility());
    }
}
