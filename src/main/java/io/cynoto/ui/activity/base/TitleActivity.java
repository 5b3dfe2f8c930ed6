/*
 * Base activity that inflates a layout with a header title, a back area, a right-side area and a
 * scrollable body, then keeps those views so subclasses can set the title and add content below
 * it. onCreate must run before setTitle, addViewToBody or resetStatus, because those methods use
 * fields that initId fills in. The back key finishes the activity, then the empty handleKeyEvent
 * hook runs, then the default key handling.
 */
package io.cynoto.ui.activity.base;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import zentaria.hi.wifi.R;

/**
 * 所有需要标题的activity基类
 *
 */
public class TitleActivity extends CommonActivity {

    /**
     * Package-private right-side header area, exposed through getNextLayout and handed to
     * setNextButton during initId.
     */
    LinearLayout nextLayout;
    protected TextView titleTextView;
    protected LinearLayout bodyLayout;
    protected LinearLayout preLayout;
    protected ScrollView scrollView;

    public LinearLayout getNextLayout() {
        return nextLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseactivity_titleactivity);
        initId();
    }

    private void initId() {
        titleTextView = (TextView) findViewById(R.id.header_title);
        bodyLayout = (LinearLayout) findViewById(R.id.tabactivity_body);
        preLayout = (LinearLayout) findViewById(R.id.header_back);
        nextLayout = (LinearLayout) findViewById(R.id.layout_title_right);
        scrollView = (ScrollView) findViewById(R.id.tabactivity_scrollbody);
        // Called last, so the right header area has already been looked up when it is handed over.
        setNextButton(nextLayout);
    }

    @Override
    protected void setTitle(String title) {
        titleTextView.setText(title);
        // Every title set through either overload is shown in white.
        titleTextView.setTextColor(Color.WHITE);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getResText(resId));
    }

    public void resetStatus() {
        // Scrolls the body back to its top-left corner.
        scrollView.scrollTo(0, 0);
    }

    // 把view添加到标题下方的空间，可以添加多个view到body
    protected void addViewToBody(View view) {
        bodyLayout.addView(view);
    }

    protected void addViewToBody(View view, LinearLayout.LayoutParams layoutParam) {
        bodyLayout.addView(view, layoutParam);
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
    }

    public void handleKeyEvent() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // finish only marks the activity to close and the method carries on, so handleKeyEvent
            // and the default handling still run for the back key.
            finish();
        }
        handleKeyEvent();
        return super.onKeyDown(keyCode, event);
    }

}
