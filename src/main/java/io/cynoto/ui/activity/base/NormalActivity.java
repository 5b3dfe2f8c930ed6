/*
 * Base screen with a title bar, a body and a bottom area. onCreate inflates layout_normal and
 * looks up the title text, body, bottom and right-hand title views. Subclasses then set the title
 * and add views to the body. The back key finishes the activity before the superclass handles the
 * key.
 */
package io.cynoto.ui.activity.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

/**
 * 带标题栏、主体和底部布局的基础界面
 */
public class NormalActivity extends CommonActivity {
	/**
	 * These fields are assigned in initId during onCreate, so the getters return null before then.
	 */
	TextView titleTextView;
	LinearLayout bodyLayout;
	LinearLayout bottomLayout;

	public LinearLayout getBodyLayout() {
		return bodyLayout;
	}

	public LinearLayout getBottomLayout() {
		return bottomLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_normal);
		initId();
	}

	private void initId() {
		titleTextView = (TextView) this.findViewById(R.id.header_title);
		bodyLayout = (LinearLayout) this.findViewById(R.id.tabactivity_body);
		bottomLayout = (LinearLayout) this.findViewById(R.id.tabactivity_bottom);
		nextLayout = (LinearLayout) this.findViewById(R.id.layout_title_right);
		setNextButton(nextLayout);
	}

	protected void setTitle(String title, int color) {
		titleTextView.setText(title);
		titleTextView.setTextColor(color);
	}

	@Override
	protected void setTitle(String title) {
		// The default title color is white_pure.
		setTitle(title, this.getResources().getColor(R.color.white_pure));
	}

	protected void addViewToBody(View view) {
		bodyLayout.addView(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KeyEvent.KEYCODE_BACK. The event is still passed to the superclass after
		// finish().
		if (4 == keyCode)
			finish();
		handleKeyEvent();
		return super.onKeyDown(keyCode, event);
	}

	private void handleKeyEvent() {
	}
}
