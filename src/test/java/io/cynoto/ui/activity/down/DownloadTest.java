package io.cynoto.ui.activity.down;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import io.cynoto.TestCynoToApp;
import io.cynoto.constants.FileType;
import io.cynoto.db.DBHelper;
import io.cynoto.db.DbManager;
import io.cynoto.download.DownloadManager;
import io.cynoto.download.TaskInfo;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.appinfo.AppInfoActivity;
import io.cynoto.utils.StorageUtils;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static io.cynoto.AppTestSupport.await;
import static io.cynoto.AppTestSupport.openHome;
import static io.cynoto.AppTestSupport.started;
import static io.cynoto.ui.activity.appinfo.AppTaskTest.appTask;
import static io.cynoto.ui.activity.appinfo.AppTaskTest.openTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Downloads as DownloadService runs them: the download centre's list, pause, resume and delete, a resume after a
 * break, a finished download whose APK is gone, and a download added while the others wait to start.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final AppServer server = TestCynoToApp.appServer;

    private static int status(AppInfoActivity info, String link) {
        return DBHelper.getInstance(info).getStatus(link);
    }

    /** The local file of the download_task row of link. */
    private static String localPath(AppInfoActivity info, String link) {
        Cursor cursor = DBHelper.getInstance(info).query("download_task", null, "url = ?", new String[]{link}, null, null, null);
        try {
            return cursor.moveToNext() ? cursor.getString(cursor.getColumnIndex("local_path")) : null;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void theDownloadCentreListsTheDownloadWithFreeSpaceAndPausesResumesAndDeletesIt() throws Exception {
        JSONObject task = appTask(server, 21, "com.example.centre", 1024 * 1024);
        final String link = task.getString("link");
        // a slow network: the server holds the file after its first part until the test lets it go
        server.apkHeld = true;
        final AppInfoActivity info = openTask(server, "13800000921", 21);
        info.findViewById(R.id.activity_appinfo_download_framelayout).performClick();
        await(() -> status(info, link) == 514);
        info.findViewById(R.id.layout_title_right).performClick();
        info.findViewById(R.id.activity_appinfo_overflow_mydownload).performClick();
        final org.robolectric.android.controller.ActivityController<DownActivity> controller =
                Robolectric.buildActivity(DownActivity.class, started(info, DownActivity.class)).setup();
        final DownActivity centre = controller.get();
        final ListView list = findList(centre);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((TextView) centre.findViewById(R.id.tvUsefulCapacity)).getText().toString().startsWith("剩余: "));
        final android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("应用21", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        final TextView pause = (TextView) row.findViewById(R.id.item_button);
        assertEquals(centre.getString(R.string.activity_taskcenter_progress_button_pause), pause.getText().toString());

        // pause (515) while it runs, then resume: it runs on to the end (516) with the whole file
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        pause.performClick();
        await(() -> status(info, link) == 515);
        // (the row's button ignores a second tap within 2 s of real time) the app page's button resumes it; then
        // the network goes on (resumed before the thread waits: DownloadThread can miss a resume that comes first)
        info.findViewById(R.id.activity_appinfo_download_framelayout).performClick();
        server.apkHeld = false;
        await(() -> status(info, link) == 516);
        byte[] served = server.apks.get("/apk/com.example.centre.apk");
        assertTrue(Arrays.equals(served, Files.readAllBytes(new File(localPath(info, link)).toPath())));

        // delete, back in the centre (its rows keep the path of the unfinished file until it resumes): the
        // dialog's OK removes the row, the task and the file
        controller.pause().resume();
        final File file = new File(localPath(info, link));
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(centre.getString(R.string.activity_taskcenter_del_notice_downed),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        ((Button) dialog.findViewById(R.id.positive_button)).performClick();
        await(() -> list.getAdapter().getCount() == 0);
        assertEquals(512, status(info, link));
        assertFalse(file.exists());
    }

    @Test
    public void aDownloadBrokenOffResumesFromTheBytesItHasAndEndsWithTheWholeFile() throws Exception {
        JSONObject task = appTask(server, 22, "com.example.broken", 512 * 1024);
        final String link = task.getString("link");
        server.apkBreakAt = 200 * 1024;
        final AppInfoActivity info = openTask(server, "13800000922", 22);
        info.findViewById(R.id.activity_appinfo_download_framelayout).performClick();
        // the connection breaks off: the download stops failed (517) with what it has kept
        await(() -> status(info, link) == 517);
        assertEquals("bytes=0-" + (512 * 1024 - 1), server.apkRanges.get(server.apkRanges.size() - 1));
        // the button resumes it: the new request asks for the rest only
        info.findViewById(R.id.activity_appinfo_download_framelayout).performClick();
        await(() -> status(info, link) == 516);
        assertEquals("bytes=" + 200 * 1024 + "-" + (512 * 1024 - 1), server.apkRanges.get(server.apkRanges.size() - 1));
        byte[] served = server.apks.get("/apk/com.example.broken.apk");
        assertTrue(Arrays.equals(served, Files.readAllBytes(new File(localPath(info, link)).toPath())));
    }

    @Test
    public void aFinishedDownloadWhoseApkIsGoneIsDroppedWithItsMessage() throws Exception {
        JSONObject task = appTask(server, 27, "com.example.gone", 4096);
        final String link = task.getString("link");
        final AppInfoActivity info = openTask(server, "13800000927", 27);
        // an earlier run of the app downloaded it (this run has no screen listening to it); its APK has since
        // been removed from the card
        DbManager.getInstance(info).insertTaskTable(new TaskInfo(link, "4096", "应用27", "com.example.gone", "", 100,
                DownloadManager.STATUS_FINISHED, StorageUtils.getBaseDir(FileType.APK) + "com.example.gone_1.apk", 0, "", 27));
        info.findViewById(R.id.activity_appinfo_download_framelayout).performClick();
        assertEquals(info.getString(R.string.appinfo_is_delete_install_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(512, status(info, link));
    }

    @Test
    public void aFourthDownloadAddedWhileThreeWaitToStartWaitsForASlotAndEndsWithTheOthers() throws Exception {
        final JSONObject[] tasks = new JSONObject[4];
        for (int i = 0; i < 4; i++) {
            tasks[i] = appTask(server, 23 + i, "com.example.four" + i, 16 * 1024);
        }
        // a slow network: the first download's host answers only when the test lets it, and the service
        // starts one download at a time, so the next ones are added before any of them has started
        final byte[] slowApk = server.apks.get("/apk/com.example.four0.apk");
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            asked.countDown();
            try {
                answer.await();
                exchange.sendResponseHeaders(200, slowApk.length);
                exchange.getResponseBody().write(slowApk);
            } catch (Exception e) {
                // the app reads only the length first
            } finally {
                exchange.close();
            }
        });
        slow.start();
        try {
            tasks[0].put("link", "http://127.0.0.1:" + slow.getAddress().getPort() + "/apk/com.example.four0.apk");
            HomeActivity home = openHome(server, "13800000923");
            final AppInfoActivity[] screens = new AppInfoActivity[4];
            for (int i = 0; i < 4; i++) {
                screens[i] = openTask(home, 23 + i);
                screens[i].findViewById(R.id.activity_appinfo_download_framelayout).performClick();
                await(() -> asked.getCount() == 0); // the first one is waiting for its host
            }
            // a second tap on one waiting to start adds it no second time
            screens[1].findViewById(R.id.activity_appinfo_download_framelayout).performClick();
            // three downloads run or wait to start: the fourth waits for a slot
            assertEquals(512, status(screens[1], tasks[1].getString("link")));
            assertEquals(512, status(screens[2], tasks[2].getString("link")));
            assertEquals(519, status(screens[3], tasks[3].getString("link")));
            answer.countDown();
            for (int i = 0; i < 4; i++) {
                final TextView button = (TextView) screens[i].findViewById(R.id.activity_appinfo_download);
                await(() -> "安装".equals(button.getText().toString()), 1000, 10);
                assertEquals(516, status(screens[i], tasks[i].getString("link")));
            }
        } finally {
            answer.countDown();
            slow.stop(0);
        }
    }

    private static ListView findList(DownActivity centre) {
        return find(centre.getWindow().getDecorView());
    }

    private static ListView find(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
