/*
 * Checks that NetSuccessView, given days, hours and minutes through setTime, shows a number and
 * unit label in its day slot and in its second slot, picking minutes when hours are zero and hours
 * otherwise. The last case confirms that a later call sets the labels afresh.
 */
package io.cynoto.ui.view;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zentaria.hi.wifi.R;

import static org.junit.Assert.assertEquals;

/** The net time left, as WlanLayout.setRestTime hands it to the success view each minute. */
@RunWith(RobolectricTestRunner.class)
public class NetSuccessViewTest {
    /**
     * Joins the four text views in screen order, so one string comparison covers both values and
     * both labels.
     */
    private static String shown(NetSuccessView view) {
        return text(view, R.id.days) + " " + text(view, R.id.days_text) + " " + text(view, R.id.hours) + " " + text(view, R.id.hours_text);
    }

    private static String text(NetSuccessView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTimeShowsTheLabelsOfItsOwnUnits() {
        NetSuccessView view = new NetSuccessView(Robolectric.buildActivity(Activity.class).setup().get());
        // Zero hours with ten minutes: the second slot carries the minutes and the minute label
        // instead of hours.
        view.setTime(2, 0, 10);
        assertEquals("2 天 10 分钟", shown(view));
        view.setTime(1, 23, 50);
        assertEquals("1 天 23 小时", shown(view));
        // A zero-day time comes first, so the following assertion checks that a later time
        // rewrites the labels this call left behind.
        view.setTime(0, 5, 0);
        view.setTime(4, 5, 0);
        assertEquals("4 天 5 小时", shown(view));
    }
}
