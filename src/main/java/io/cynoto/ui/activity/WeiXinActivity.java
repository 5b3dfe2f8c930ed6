/*
 * Inflates the Weixin layout, sets its title and attaches a click listener to the wx_unbind view
 * when the screen is created.
 */
package io.cynoto.ui.activity;

import android.os.Bundle;
import android.view.View;

import zentaria.hi.wifi.R;

import io.cynoto.ui.activity.base.CommonActivity;

public class WeiXinActivity extends CommonActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_weixin);
		initTitle("微信");
		findViewById(R.id.wx_unbind).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        }
	    });
	}
}
