/*
 * Static screen that shows the pack description layout under its title; TaskPackActivity's title
 * button opens it.
 */
package io.cynoto.ui.activity;

import android.os.Bundle;

import zentaria.hi.wifi.R;

import io.cynoto.ui.activity.base.CommonActivity;

public class TaskPackInfoActivity extends CommonActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_taskpackinfo);
		initTitle("套餐说明");
	}
}
