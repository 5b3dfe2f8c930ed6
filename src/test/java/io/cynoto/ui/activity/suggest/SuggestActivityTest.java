/*
 * Robolectric tests of the feedback screen. openFeedback logs a new account in through
 * LoginActivity, builds SettingActivity, clicks its feedback row and builds SuggestActivity from
 * the started intent, then types the text in. The tests press submit and check the server stub's
 * suggestions, the toast and whether the screen finishes.
 */
package io.cynoto.ui.activity.suggest;

import android.content.Intent;
import android.widget.EditText;

import io.cynoto.TestCynoToApp;
import io.cynoto.ui.activity.loginregister.LoginActivity;
import io.cynoto.ui.activity.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import appserver.AppServer;
import zentaria.hi.wifi.R;

import static io.cynoto.AppTestSupport.await;
import static io.cynoto.AppTestSupport.within;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Feedback: the screen the settings open sends the text to the server. */
@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {
    private final AppServer server = TestCynoToApp.appServer;

    /** Logs in, opens the settings and their feedback row, and types text into the feedback field. */
    private SuggestActivity openFeedback(String text) throws Exception {
        // The account must exist in the server stub before the login click, with the password
        // typed below.
        server.addAccount("13800000021", "secret1", "Tester");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000021");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        // A started activity after the click shows that login went through.
        await(() -> shadowOf(login).getNextStartedActivity() != null);
        final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.getWindow().getDecorView().findViewWithTag("设置-意见反馈").performClick();
        final Intent[] next = new Intent[1];
        // The intent is stored through a one-element array because the lambda can only capture
        // effectively final locals.
        await(() -> (next[0] = shadowOf(setting).getNextStartedActivity()) != null);
        assertEquals(SuggestActivity.class.getName(), next[0].getComponent().getClassName());
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class, next[0]).setup().get();
        ((EditText) suggest.findViewById(R.id.suggest_edittext)).setText(text);
        return suggest;
    }

    @Test
    public void sendsTheTextToTheServerAndCloses() throws Exception {
        // The text has spaces around it; the server must receive "网速太慢" without them.
        final SuggestActivity suggest = openFeedback("  网速太慢  ");
        suggest.findViewById(R.id.suggest_submit).performClick();
        await(suggest::isFinishing);
        assertEquals(suggest.getString(R.string.activity_suggest_support_update_success),
                ShadowToast.getTextOfLatestToast());
        assertEquals("网速太慢", server.suggestions.get(0));
    }

    @Test
    public void anEmptyTextIsNotSent() throws Exception {
        final SuggestActivity suggest = openFeedback("   ");
        suggest.findViewById(R.id.suggest_submit).performClick();
        // within must never see the report call in its short window, and the screen stays open, so
        // blank text counts as empty.
        assertFalse(within(() -> server.received("POST", "/user/report"), 50, 10));
        assertFalse(suggest.isFinishing());
    }
}
