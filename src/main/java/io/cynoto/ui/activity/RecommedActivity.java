/*
 * Shows the recommender screen, whose invite button opens InviteActivity through the base class's
 * openActivity helper.
 */
package io.cynoto.ui.activity;

import android.os.Bundle;
import android.view.View;

import zentaria.hi.wifi.R;

import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.utils.L;

public class RecommedActivity extends CommonActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.e("oncreate recomm");
		setContentView(R.layout.layout_recommed);
		initTitle("推荐人");
		// This is the screen's only interaction, and it leaves this activity in place underneath
		// the invite screen.
		findViewById(R.id.invite_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(InviteActivity.class);
			}
		});
	}
}
