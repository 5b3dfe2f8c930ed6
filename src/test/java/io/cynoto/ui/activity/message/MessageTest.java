/*
 * Checks how the notes the test server holds for one phone reach the app. After login the home
 * screen stores them in the message DAO and counts new ones in MsgManager. MessageCenterActivity
 * shows a count and the latest text per type, and MessageDetailActivity lists one type and
 * confirms read ids to /message/read_confirm. note builds the server records, readOf reads the
 * app's stored copy and confirmedIds finds the confirm request. setUp resets the static state that
 * carries over between tests.
 */
package io.cynoto.ui.activity.message;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elderix.sdk.cache.AdManager2;

import io.cynoto.AppTestSupport;
import io.cynoto.TestCynoToApp;
import io.cynoto.bean.Message;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.manager.MsgManager;
import io.cynoto.persistence.dao.DaoLocator;
import io.cynoto.ui.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static io.cynoto.ui.fragment.IndexFragmentTest.await;
import static io.cynoto.ui.fragment.IndexFragmentTest.loginAndOpenHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Messages: the home screen brings them in, the message centre counts them, the list marks them read. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private static final String PHONE = "13800000001";
    private final AppServer server = TestCynoToApp.appServer;

    @Before
    public void setUp() {
        // Clears the AdManager2 instance and the home screen's showCryital flag so static state
        // from earlier tests does not change what home shows.
        ReflectionHelpers.setStaticField(AdManager2.class, "instance", null);
        ReflectionHelpers.setStaticField(HomeActivity.class, "showCryital", false);
        // The new-message count is static, so each test starts it from zero.
        MsgManager.setmNewCount(0);
    }

    private void note(int id, String type, String content, String read) throws Exception {
        // read "2" marks an unread note and "1" a read one, as the counts in the tests show. Each
        // note carries a webview action that points at /note/<id> on the server.
        server.notes(PHONE).add(new JSONObject().put("id", id).put("type", type).put("title", type)
                .put("content", content).put("read", read).put("create_time", "2026-12-0" + (id % 9) + " 10:00:00")
                .put("itemaction", new JSONObject().put("type", "webview").put("uri", server.baseUrl() + "/note/" + id)));
    }

    private String readOf(int id) {
        // Reads the app's stored copy of the note, not the server's.
        return DaoLocator.getmMessageDAO().findById(id).getRead();
    }

    private String confirmedIds() {
        for (AppServer.Request request : server.requests) {
            // Returns the ids of the first confirm request only, or null if none was sent.
            if (request.path.equals("/message/read_confirm")) {
                return request.query.get("ids");
            }
        }
        return null;
    }

    @Test
    public void homeBringsMessagesInAndTheCentreOpensATypesListThatMarksThemRead() throws Exception {
        note(1, "system", "系统消息一", "2");
        note(2, "system", "系统消息二", "2");
        note(3, "account", "账户消息", "2");
        final HomeActivity home = loginAndOpenHome(server);
        // Three notes stored and three counted as new, because every note starts unread.
        await(() -> DaoLocator.getmMessageDAO().getCount() == 3 && MsgManager.getmNewCount() == 3);

        home.findViewById(R.id.index_msg).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), intent.getComponent().getClassName());
        final MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
        final TextView systemCount = (TextView) centre.findViewById(R.id.message_system_number);
        // The centre pads the count with a space on each side.
        await(() -> " 2 ".equals(systemCount.getText().toString()));
        assertEquals("系统消息一", ((TextView) centre.findViewById(R.id.message_system_content)).getText().toString());

        centre.findViewById(R.id.message_system_rl).performClick();
        await(() -> shadowOf(centre).peekNextStartedActivity() != null);
        intent = shadowOf(centre).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("system", intent.getStringExtra("type"));
        // newCount is the unread count the centre passes for the chosen type, here the 2 system
        // notes.
        assertEquals(2, intent.getIntExtra("newCount", 0));

        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.message_detail_listview);
        assertEquals(2 + 1, list.getAdapter().getCount()); // the two system messages and the footer
        await(() -> "1".equals(server.notes(PHONE).get(0).optString("read"))
                && "1".equals(server.notes(PHONE).get(1).optString("read")));
        // Ids are confirmed in descending order.
        assertEquals("2,1", confirmedIds());
        assertEquals("1", readOf(1));
        assertEquals("1", readOf(2));
        assertEquals(1, MsgManager.getmNewCount()); // the account message is still unread

        // a message with a page opens it
        list.getAdapter().getView(0, null, list).findViewById(R.id.activity_message_detail_content).performClick();
        intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        // The first row is note 2, in the same descending order as the confirmed ids.
        assertEquals(server.baseUrl() + "/note/2", intent.getStringExtra("url"));
    }

    @Test
    public void theListConfirmsOnlyAsManyUnreadMessagesAsTheCentreCounted() throws Exception {
        note(1, "prize", "奖一", "2");
        note(2, "prize", "奖二", "1");
        note(3, "prize", "奖三", "2");
        note(4, "prize", "奖四", "2");
        HomeActivity home = loginAndOpenHome(server);
        await(() -> DaoLocator.getmMessageDAO().getCount() == 4 && MsgManager.getmNewCount() == 3);
        // newCount is 2 although three prize notes are unread, so the list confirms only that
        // many.
        Intent intent = new Intent(home, MessageDetailActivity.class).putExtra("title", "获奖消息")
                .putExtra("type", "prize").putExtra("newCount", 2);
        Robolectric.buildActivity(MessageDetailActivity.class, intent).setup();
        await(() -> confirmedIds() != null && "1".equals(server.notes(PHONE).get(3).optString("read")));
        // The two highest unread ids, 4 and 3, are confirmed. Note 1 stays unread on both sides,
        // and note 2 was already read.
        assertEquals("4,3", confirmedIds());
        assertEquals("2", server.notes(PHONE).get(0).optString("read"));
        assertEquals("2", readOf(1));
        assertEquals("1", readOf(3));
        assertEquals(3, MsgManager.getmNewCount()); // the list confirms; the count is the centre's and Home's
    }

    @Test
    public void homesBadgeGoesOnceEveryTypesListIsRead() throws Exception {
        note(1, "system", "系统消息", "2");
        note(2, "account", "账户消息", "2");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                AppTestSupport.login(server, PHONE)).setup();
        final TextView badge = (TextView) controller.get().findViewById(R.id.inidex_msg_count);
        await(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
        // Home is paused while the lists confirm and resumed afterwards, so the resume is what
        // refreshes the badge checked below.
        controller.pause();
        for (String type : new String[] {"system", "account"}) {
            // Each type had one unread note, so newCount 1 confirms both notes.
            Robolectric.buildActivity(MessageDetailActivity.class, new Intent(controller.get(), MessageDetailActivity.class)
                    .putExtra("type", type).putExtra("newCount", 1)).setup();
        }
        await(() -> confirmedIds() != null && "1".equals(server.notes(PHONE).get(0).optString("read"))
                && "1".equals(server.notes(PHONE).get(1).optString("read")));
        controller.resume();
        // The badge is made INVISIBLE rather than GONE once the count reaches zero.
        await(() -> badge.getVisibility() == View.INVISIBLE && MsgManager.getmNewCount() == 0);
    }
}
