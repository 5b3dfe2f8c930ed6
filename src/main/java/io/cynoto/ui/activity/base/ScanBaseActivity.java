/*
 * Base screen for scan pages, built like NormalActivity on the baseactivity_scanactivity layout.
 * onCreate finds the title text, body, back and right-hand title views, and passes the right-hand
 * view to setNextButton. The title defaults to white_normal, and the back key finishes the
 * activity before default key handling.
 */
package io.cynoto.ui.activity.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

public class ScanBaseActivity extends CommonActivity {
	TextView titleTextView;
	LinearLayout bodyLayout;
	LinearLayout nextLayout;
	LinearLayout preLayout;
	public int page = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.baseactivity_scanactivity);
		initId();
	}

	private void initId() {
		titleTextView = (TextView) this.findViewById(R.id.header_title);
		bodyLayout = (LinearLayout) this.findViewById(R.id.tabactivity_body);
		// The header back view is only stored here.
		preLayout = (LinearLayout) this.findViewById(R.id.header_back);
		nextLayout = (LinearLayout) this.findViewById(R.id.layout_title_right);
		setNextButton(nextLayout);
	}

	protected void setTitle(String title, int color) {
		titleTextView.setText(title);
		titleTextView.setTextColor(color);
	}

	@Override
	protected void setTitle(String title) {
		// The default title color here is white_normal, unlike white_pure in NormalActivity.
		setTitle(title, this.getResources().getColor(R.color.white_normal));
	}

	protected void addViewToBody(View view) {
		bodyLayout.addView(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the back key. Finishing does not stop the event from reaching the
		// superclass.
		if (4 == keyCode)
			finish();
		handleKeyEvent();
		return super.onKeyDown(keyCode, event);
	}

	private void handleKeyEvent() {
	}
}
