/*
 * Robolectric tests of the comment and post editor InputCommentView, the full-screen picture
 * viewer and EmotionParser. A test logs in, serves a small page from the fake server into
 * WebviewActivity, and calls a method of its JavaScript bridge. It takes the intent started for a
 * result, builds the editor from it and fills it in. Finally it feeds the result back to the web
 * activity and checks the javascript callback URL that the activity loaded.
 */
package io.cynoto.ui.activity.input;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import io.cynoto.AppTestSupport;
import io.cynoto.TestCynoToApp;
import io.cynoto.hybrid.JavascriptApi;
import io.cynoto.hybrid.WebPageHost;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.FullPicViewActivity;
import io.cynoto.ui.view.GifView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppServer;
import zentaria.hi.wifi.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comment and forum post editor as a forum page opens it through the bridge: text, emoji and a picture
 * (uploaded first) reach the server, the page's callback hears the result; the picture opens full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    /**
     * The same static AppServer the other tests use; threads, comments and uploads are read from
     * it after submit.
     */
    private final AppServer server = TestCynoToApp.appServer;

    /**
     * The phone logged in here comes back as the comment's user field in the reply test.
     */
    private WebviewActivity openForumPage(String phone) throws Exception {
        AppTestSupport.login(server, phone);
        server.files.put("/forum/page.html", "<html><body>forum</body></html>".getBytes("UTF-8"));
        return Robolectric.buildActivity(WebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                        .putExtra("url", server.baseUrl() + "/forum/page.html")).setup().get();
    }

    private static JavascriptApi jsapi(WebviewActivity web) {
        // The bridge object the WebView registered under the name "jsapi"; tests call it directly,
        // as the page's script would.
        return (JavascriptApi) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("jsapi");
    }

    private static Button submit(Activity editor) {
        // The submit button is found by its tag "2", not by an id.
        return (Button) editor.getWindow().getDecorView().findViewWithTag("2");
    }

    /** A picture as the gallery hands one back: a PNG file's uri. */
    private static Uri pictureFile() throws Exception {
        // A 40 × 30 red bitmap written to the cache directory. Its file uri goes into the result
        // intent's data, as a gallery pick would.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 makes no difference to the bytes written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(png);
    }

    @Test
    public void aForumPostWithTextEmojiAndAnUploadedPictureReachesTheServerAndThePagesCallback() throws Exception {
        final WebviewActivity web = openForumPage("13800000121");
        // Forum 5 here must come back as the thread's forum_id "5"; "onPosted" is the callback the
        // web activity later calls.
        jsapi(web).postThread(5, null, "onPosted", 1);
        // The web activity started the editor for a result under its post request code.
        ShadowActivity.IntentForResult post = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(WebPageHost.REQ_CODE_POST, post.requestCode);
        final InputCommentView editor = Robolectric.buildActivity(InputCommentView.class, post.intent).setup().get();

        ((EditText) editor.findViewById(R.id.et_content_title)).setText("新帖标题");
        EditText content = (EditText) editor.findViewById(R.id.et_content);
        content.setText("大家好");
        // The cursor sits at the end, so the emotion text is added after the typed text.
        content.setSelection(content.length());
        // the emotion button opens the panel; a tap on the first emotion puts its text at the cursor
        editor.findViewById(R.id.ImagEmotion).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.add_emotion_layout).getVisibility());
        final ViewPager pages = (ViewPager) editor.findViewById(R.id.pic_emo_viewpager1);
        AppTestSupport.await(() -> pages.getChildCount() > 0);
        GridView grid = (GridView) pages.getChildAt(0);
        // Clicks the first emotion by position alone; no item view is passed.
        grid.performItemClick(null, 0, 0);
        String smile = editor.getResources().getStringArray(R.array.default_emotion_texts)[0];
        assertEquals("大家好" + smile, content.getText().toString());
        // The inserted text is also drawn as one image span.
        assertEquals(1, content.getText().getSpans(0, content.length(), ImageSpan.class).length);

        // the picture button offers camera or gallery; the gallery's picture shows as the preview
        editor.findViewById(R.id.ImagSelectPic).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the camera-or-gallery dialog is the gallery, which starts an ACTION_PICK
        // intent for a result.
        shadowOf(choose).clickOnItem(1);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the picture file's uri as the pick's answer; the delete button and an enabled
        // preview show that the editor took it.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pictureFile()));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.del_image).getVisibility());
        assertTrue(editor.findViewById(R.id.imageContent).isEnabled());

        submit(editor).performClick();
        // The editor finishing is the sign that the upload and the post completed.
        AppTestSupport.await(() -> editor.isFinishing());
        assertEquals(1, server.forumThreads.size());
        JSONObject thread = server.forumThreads.get(0);
        assertEquals("5", thread.getString("forum_id"));
        assertEquals("新帖标题", thread.getString("title"));
        assertEquals("大家好" + smile, thread.getString("content"));
        // The photo is an upload path that exists in server.files, so the picture was uploaded
        // before the thread was sent.
        assertTrue(thread.getString("photos"), thread.getString("photos").startsWith("/upload/"));
        assertTrue(server.files.containsKey(thread.getString("photos")));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Hands RESULT_OK back for the same request, and the web activity answers the page by
        // loading its callback with 'true'.
        shadowOf(web).receiveResult(post.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:onPosted('true')", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aReplyTellsAnEmptyCommentAndPostsTheTextToTheThread() throws Exception {
        WebviewActivity web = openForumPage("13800000122");
        // Thread 33 becomes the comment's resource_id and 9 its parent_id.
        jsapi(web).replyThread(33, null, "onReplied", 9);
        ShadowActivity.IntentForResult reply = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(WebPageHost.REQ_CODE_REPLY, reply.requestCode);
        final InputCommentView editor = Robolectric.buildActivity(InputCommentView.class, reply.intent).setup().get();
        // A reply has no title field.
        assertEquals(View.GONE, editor.findViewById(R.id.et_content_title).getVisibility());

        // An empty comment only raises the toast: the editor stays open and nothing reaches the
        // server.
        submit(editor).performClick();
        assertEquals(editor.getString(R.string.comment_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(server.comments.isEmpty());

        ((EditText) editor.findViewById(R.id.et_content)).setText("  说得好  ");
        // The surrounding spaces are trimmed, so the stored content is the bare text.
        submit(editor).performClick();
        AppTestSupport.await(() -> editor.isFinishing());
        JSONObject comment = server.comments.get(0);
        assertEquals("33", comment.getString("resource_id"));
        assertEquals("9", comment.getString("parent_id"));
        assertEquals("说得好", comment.getString("content"));
        assertEquals("13800000122", comment.getString("user"));
        shadowOf(web).receiveResult(reply.intent, Activity.RESULT_OK, null);
        // The reply callback gets two arguments, 'true' and an empty second one.
        assertEquals("javascript:onReplied('true','')", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * The picked picture's preview opens FullPicViewActivity with a file: url. Once loaded, a
     * two-finger spread scales the picture through its image matrix.
     */
    @Test
    public void thePickedPictureOpensFullScreenAndPinchingZoomsIt() throws Exception {
        WebviewActivity web = openForumPage("13800000123");
        jsapi(web).postThread(5, null, "onPosted", 1);
        InputCommentView editor = Robolectric.buildActivity(InputCommentView.class,
                shadowOf(web).getNextStartedActivityForResult().intent).setup().get();
        editor.findViewById(R.id.ImagSelectPic).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pictureFile()));

        // The preview opens the full-screen viewer with the local file's url.
        editor.findViewById(R.id.imageContent).performClick();
        Intent full = shadowOf(editor).getNextStartedActivity();
        assertEquals(FullPicViewActivity.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getStringExtra("url").startsWith("file:"));
        final FullPicViewActivity pic = Robolectric.buildActivity(FullPicViewActivity.class, full).setup().get();
        final GifView image = (GifView) pic.findViewById(R.id.pic);
        // Waits until the picture is shown and drawn; the loading view is then invisible.
        AppTestSupport.await(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
        assertEquals(View.INVISIBLE, pic.findViewById(R.id.loading).getVisibility());

        // two fingers 100 px apart move to 200 px: the picture is drawn twice as large
        long t = SystemClock.uptimeMillis();
        // Two pointers at x 100 and 200 are 100 px apart; the move puts them at 50 and 250, 200 px
        // apart. That ratio of 2 should double the scale, and the check allows slack down to 1.9
        // for float rounding.
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_2_DOWN, 100, 100, 200, 100));
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // Zooming switches the view to matrix scaling, so the scale is read from the image matrix.
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertTrue(String.valueOf(values[Matrix.MSCALE_X]), values[Matrix.MSCALE_X] > 1.9f);
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_2_UP, 50, 100, 250, 100));
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 50, 100));
        // a tap on the zoomed picture is taken as a drag, not as the tap that closes the screen
        assertFalse(pic.isFinishing());
    }

    /**
     * Builds "a", emotion 1, "b", the last emotion, emotion 1 again, then bracketed text that is
     * no emotion. Three spans are expected: the first starts at index 1 and ends one emotion
     * length later, and the third ends where the unknown text begins. The text itself is
     * unchanged.
     */
    @Test
    public void theEmotionParserTurnsEachEmotionTextIntoAnImageAndLeavesOtherTextAlone() {
        String[] texts = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.default_emotion_texts);
        EmotionParser parser = EmotionParser.getInstance(RuntimeEnvironment.getApplication());
        String text = "a" + texts[1] + "b" + texts[texts.length - 1] + texts[1] + "[没有这个]";
        Spanned spanned = (Spanned) parser.addEmotionSpans(text);
        assertEquals(text, spanned.toString());
        ImageSpan[] spans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        assertEquals(3, spans.length);
        assertEquals(1, spanned.getSpanStart(spans[0]));
        assertEquals(1 + texts[1].length(), spanned.getSpanEnd(spans[0]));
        assertEquals(text.length() - "[没有这个]".length(), spanned.getSpanEnd(spans[2]));
        // The literal text "null" comes back empty.
        assertEquals("", parser.addEmotionSpans("null").toString());
        // The parser's map turns each emotion text into a non-zero image resource id.
        assertNotEquals(0, parser.emotionMap.get(texts[0]).intValue());
    }

    /**
     * Builds an event with one pointer per (x, y) pair, ids 0 to n-1. The remaining arguments are
     * meta state 0, button state 0, precision 1 on both axes, and device, edge flags, source and
     * flags all 0.
     */
    private static MotionEvent touch(long t, int action, float... xy) {
        // An odd count drops its last value, since n rounds down.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
