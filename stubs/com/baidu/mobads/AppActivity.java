package com.baidu.mobads;

import android.app.Activity;

/**
 * Stand-in for the Baidu mobads SDK (not served by any registry): its landing-page activity, here
 * only the theme setting the app calls.
 */
public class AppActivity extends Activity {

    public enum ActionBarColorTheme {
        ACTION_BAR_WHITE_THEME
    }

    private static volatile ActionBarColorTheme sTheme = ActionBarColorTheme.ACTION_BAR_WHITE_THEME;

    public static void setActionBarColorTheme(ActionBarColorTheme theme) {
        sTheme = theme;
    }

    public static ActionBarColorTheme getActionBarColorTheme() {
        return sTheme;
    }
}
