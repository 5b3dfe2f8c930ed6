/*
 * Checks the user centre tab of HomeActivity and the screens its buttons start. Each test logs in
 * through IndexFragmentTest.loginAndOpenHome, waits for the six-tab radio group, selects the third
 * tab and works on the user fragment's view. Button clicks go through clickRipple, which waits for
 * the start to appear. Static state is reset around each test: setUp clears the ad instance and
 * the showCryital flag and registers UserProvider, and tearDown resets the WXAPIFactory fields and
 * the WeChat app id that the share test sets.
 */
package io.cynoto.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elderix.sdk.cache.AdManager2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.cynoto.TestCynoToApp;
import io.cynoto.data.provider.UserProvider;
import io.cynoto.global.Global;
import io.cynoto.AppTestSupport;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.InviteActivity;
import io.cynoto.ui.activity.RecommedActivity;
import io.cynoto.ui.activity.decode.MipcaActivityCapture;
import io.cynoto.ui.activity.down.DownActivity;
import io.cynoto.ui.activity.loginregister.LoginActivity;
import io.cynoto.ui.activity.message.MessageCenterActivity;
import io.cynoto.ui.activity.setting.SettingActivity;
import io.cynoto.ui.activity.task.TaskCenterActivity;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static io.cynoto.ui.fragment.IndexFragmentTest.await;
import static io.cynoto.ui.fragment.IndexFragmentTest.loginAndOpenHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre tab and the screens its buttons open: messages, tasks, QR scan, invite, settings. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * The shared test server holding the accounts these tests log in with.
     */
    private final AppServer server = TestCynoToApp.appServer;

    @Before
    public void setUp() {
        // Static state from an earlier test would otherwise carry over into this one.
        ReflectionHelpers.setStaticField(AdManager2.class, "instance", null);
        ReflectionHelpers.setStaticField(HomeActivity.class, "showCryital", false);
        // as Android does at the start: the manifest's provider, which Global.setUser writes the user to
        Robolectric.setupContentProvider(UserProvider.class);
    }

    @After
    public void tearDown() {
        // The share test sets these static fields, so they are restored here to zero, an empty
        // request list and a blank app id for the tests after it.
        WXAPIFactory.sSupportAPI = 0;
        WXAPIFactory.sSentReqs.clear();
        Global.weChatAPPID = "";
    }

    /** Opens the user centre tab (the third of the server's menus) and returns its view. */
    private static View openUserCentre(final HomeActivity home) throws Exception {
        final RadioGroup tabs = (RadioGroup) home.findViewById(R.id.main_radio_group);
        // Six children are expected once the tabs are built; a click before that could miss the
        // third tab.
        await(() -> tabs.getChildCount() == 6);
        final RadioButton radio = (RadioButton) tabs.getChildAt(2);
        radio.performClick();
        final Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.user_fragment);
        // Both visibility and the checked state are awaited, since the fragment switch follows the
        // click.
        await(() -> fragment.isVisible() && radio.isChecked());
        return fragment.getView();
    }

    /** Clicks a ripple button and returns the activity it starts once the ripple has run. */
    private static Intent clickRipple(final Activity activity, View button) throws Exception {
        button.performClick();
        // peek waits without taking the Intent off the queue; get then removes it, so the next
        // call sees the start after it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheProfileTimeAndBadgesAndEachButtonOpensItsScreen() throws Exception {
        AppServer.Account account = server.addAccount("13800000001", "secret1", "Tester");
        // net_end is 86400 + 7200 + 180 + 30 = 93810 seconds. The text below shows 1 day, 2 hours
        // and 3 minutes, so the 30 seconds are dropped.
        account.profile.put("net_end", 86400 + 2 * 3600 + 3 * 60 + 30).put("v_score", 88);
        for (int id = 1; id <= 2; id++) {
            // Both notes, with read set to 2, are counted in the message text "2个消息".
            server.notes(account.phone).add(new JSONObject().put("id", id).put("type", "system").put("content", "m" + id)
                    .put("read", "2").put("create_time", "2026-12-01 10:00:00"));
        }
        final HomeActivity home = loginAndOpenHome(server);
        final View centre = openUserCentre(home);
        final TextView time = (TextView) centre.findViewById(R.id.lacktime_view);
        final TextView messages = (TextView) centre.findViewById(R.id.msg_content);
        await(() -> time.getText().toString().contains("天") && "2个消息".equals(messages.getText().toString()));
        // The parts of the time text are joined by no-break spaces, not ordinary ones.
        String nbsp = "\u00a0";
        assertEquals("剩余" + nbsp + "1" + nbsp + "天" + nbsp + "2" + nbsp + "小时" + nbsp + "3" + nbsp + "分钟",
                time.getText().toString());
        assertEquals("Tester", ((TextView) centre.findViewById(R.id.base_nick)).getText().toString());
        assertEquals("88", ((TextView) centre.findViewById(R.id.hi_point_num)).getText().toString());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.msg_status).getVisibility());
        // The last child of the banner ad container must be the ad SDK's AdView.
        android.view.ViewGroup baidu = (android.view.ViewGroup) centre.findViewById(R.id.baidu_banner_ad);
        assertTrue(baidu.getChildAt(baidu.getChildCount() - 1) instanceof com.baidu.mobads.AdView);

        // Parallel arrays: the button at index i must start the activity class at the same index.
        int[] buttons = {R.id.msg_layout, R.id.task_layout, R.id.reco_layout, R.id.set_layout, R.id.net_layout,
                R.id.robot_layout, R.id.down_layout};
        Class<?>[] screens = {MessageCenterActivity.class, TaskCenterActivity.class, RecommedActivity.class,
                SettingActivity.class, MipcaActivityCapture.class, WebviewActivity.class, DownActivity.class};
        // One start is taken off the queue and the rest dropped, so each clickRipple sees only its
        // own start.
        shadowOf(home).getNextStartedActivity();
        AppTestSupport.dropStarted(home);
        for (int i = 0; i < buttons.length; i++) {
            Intent intent = clickRipple(home, centre.findViewById(buttons[i]));
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The robot button's WebviewActivity gets the config's mobile host joined with /robot.
            if (screens[i] == WebviewActivity.class) {
                assertEquals(server.config.getString("mobile") + "/robot", intent.getStringExtra("url"));
            }
        }
    }

    @Test
    public void aThreeToOneAvatarStillDrawsAfterTheHeaderIsBlurredFromIt() throws Exception {
        AppServer.Account account = server.addAccount("13800000001", "secret1", "Tester");
        // A 240 by 80 bitmap gives the 3:1 avatar; it is stored as a PNG at /upload/wide.png, and
        // the account logo points at it.
        Bitmap picture = Bitmap.createBitmap(240, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.files.put("/upload/wide.png", png.toByteArray());
        account.profile.put("logo", server.baseUrl() + "/upload/wide.png");
        HomeActivity home = loginAndOpenHome(server);
        View centre = openUserCentre(home);
        final View background = centre.findViewById(R.id.personinfo_head_background);
        // A BitmapDrawable background is taken as the sign that the header blur from the avatar is
        // done.
        await(() -> background.getBackground() instanceof BitmapDrawable);
        // the icon still shows a bitmap it can draw
        ImageView icon = (ImageView) centre.findViewById(R.id.head_icon);
        // After the blur, the head icon's bitmap must not have been recycled.
        assertFalse(((BitmapDrawable) icon.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void anAbnormalApiWithoutAPlatformTokenShowsTheLogoutDialog() throws Exception {
        HomeActivity home = loginAndOpenHome(server);
        // the config now names the platform API, and this login has no platform user
        Global.getAppConfig().setApiType(Global.API_TYPE_NORMAL + 1);
        openUserCentre(home);
        // Opening the tab is expected to show the dialog at once, without any wait.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((Button) dialog.findViewById(R.id.positive_button)).performClick();
        // The positive button closes the dialog. Other starts may be queued first, so the queue is
        // read until LoginActivity appears, and home must be finishing.
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void theScanButtonDecodesAQrCodeFromACameraFrameAndOpensItsAddress() throws Exception {
        HomeActivity home = loginAndOpenHome(server);
        View centre = openUserCentre(home);
        AppTestSupport.dropStarted(home);
        Intent intent = clickRipple(home, centre.findViewById(R.id.net_layout));
        // The scanner's private mCamera is read so frames can be fed through its shadow.
        MipcaActivityCapture scan = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // a frame without a code is passed over
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(scan.isFinishing());
        // an NV21 frame: the luminance plane of a QR code, then the colour plane
        String url = server.baseUrl() + "/scan/page";
        // The code is drawn as a square with the shorter side, so it fits inside the luminance
        // plane.
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Filling with 0xff makes the whole frame white; only the code's dark cells are then set
        // to 0.
        java.util.Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Row y of the luminance plane starts at y × width, so the cell at x is that
                    // offset plus x.
                    frame[y * size.width + x] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        Intent page = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
        // After a decode the scanner finishes and the camera is released.
        assertTrue(scan.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void recommendOpensInviteWhichSharesTheInvitePageToWeChat() throws Exception {
        HomeActivity home = loginAndOpenHome(server);
        View centre = openUserCentre(home);
        AppTestSupport.dropStarted(home);
        // reco_layout starts RecommedActivity, whose invite_now button starts InviteActivity.
        Intent intent = clickRipple(home, centre.findViewById(R.id.reco_layout));
        RecommedActivity recommend = Robolectric.buildActivity(RecommedActivity.class, intent).setup().get();
        recommend.findViewById(R.id.invite_now).performClick();
        intent = shadowOf(recommend).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), intent.getComponent().getClassName());

        // WeChat not installed: the code's message
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        invite.findViewById(R.id.share_wx).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // The factory's static sSentReqs list stays empty, so no share request was sent.
        assertTrue(WXAPIFactory.sSentReqs.isEmpty());

        // WeChat installed: the page goes to the friends' timeline
        WXAPIFactory.sSupportAPI = 0x21020001;
        Global.weChatAPPID = "wx0000000000000000"; // the app id a build sets (blank in this copy)
        // A new InviteActivity is built after the static fields change.
        invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        invite.findViewById(R.id.share_wx_friend).performClick();
        assertEquals(1, WXAPIFactory.sSentReqs.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sSentReqs.get(0);
        // Scene 1 is the SDK's timeline scene, which share_wx_friend is expected to use.
        assertEquals(1, req.scene);
        // The shared page URL is checked against a fixed address, not one from the server config.
        assertEquals("http://www.app.example", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }
}
