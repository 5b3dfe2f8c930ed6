/*
 * Starts the browser activity from an Intent that carries a landing URL and the open-web flag. It
 * then checks two things: the web view was asked to load that exact URL, and the activity stored
 * itself as the controller's current browser view.
 */
package cn.com.qualezo.sdk.show.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import cn.com.qualezo.sdk.show.ad.BaseController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MplusBrowserViewTest {

    @Test
    public void opensTheLandingUrlFromItsExtras() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MplusBrowserView.class)
                .putExtra("browserurl", "http://127.0.0.1:1/landing")
                .putExtra("isopenweb", true);
        // setup() drives the activity through create, start and resume, so all lifecycle work has
        // run before the checks.
        MplusBrowserView browser = Robolectric.buildActivity(MplusBrowserView.class, intent).setup().get();
        // The shadow web view only records the URL it was asked to load, so the loopback address
        // is never fetched.
        assertEquals("http://127.0.0.1:1/landing", Shadows.shadowOf(browser.webView).getLastLoadedUrl());
        assertSame(browser, BaseController.browserView);
    }
}
