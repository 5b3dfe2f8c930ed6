/*
 * Builds a 68dp full-width row holding one right-aligned, vertically centered text button that
 * opens the system Wi-Fi picker when tapped. init() creates the container, attaches the button
 * from getChooseWifiView() and then calls invalidate() to reapply the size and horizontal padding.
 * invalidate() uses the container, so init() must run before it.
 */
package io.cynoto.ui.view.netconn;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.utils.DensityUtils;

public class WiFiStateView {
	RelativeLayout container;
	private Context context;
	private BaseActivity activity;

	/**
	 * The context must be a BaseActivity, since it is cast here and later used to start the picker
	 * activity; any other Context throws ClassCastException.
	 */
	public WiFiStateView(Context context) {
		this.context = context;
		this.activity = (BaseActivity) context;
	}

	public View init() {
		
		container = new RelativeLayout(context);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				DensityUtils.dip2px(context, 68)));
		
		View chooseWifiView = getChooseWifiView();
		
		container.addView(chooseWifiView);

		// The cast works only because addView has already run and given the child default
		// RelativeLayout.LayoutParams; before that, getLayoutParams() returns null.
		RelativeLayout.LayoutParams chooseWifiParams = (RelativeLayout.LayoutParams) chooseWifiView
				.getLayoutParams();
		chooseWifiParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		chooseWifiParams.addRule(RelativeLayout.CENTER_VERTICAL);
		chooseWifiView.setLayoutParams(chooseWifiParams);

		invalidate();
		
		return container;
	}

	public View getChooseWifiView() {
		TextView  chooseWifiView = new TextView(context);

		chooseWifiView.setText("附近WiFi >");
		chooseWifiView.setTag("网络连接_附近wifi");
		chooseWifiView.setTextSize(14);
		// Sizes are given in dp and converted to pixels, so the 85 by 40 button keeps its physical
		// size across screen densities.
		chooseWifiView.setWidth(DensityUtils.dip2px(context, 85));
		chooseWifiView.setHeight(DensityUtils.dip2px(context, 40));
		chooseWifiView.setBackgroundResource(R.drawable.nearwifi_bg_selector);
		chooseWifiView.setOnClickListener(new BaseListener() {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				
				Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
		        intent.putExtra("extra_prefs_show_button_bar", true);
				intent.putExtra("wifi_enable_next_on_connect", true);
				activity.startActivity(intent);
			}
		});
		return chooseWifiView;
	}
	
	
	/**
	 * 刷新视图
	 */
	public void invalidate() {
		ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
		layoutParams.height = DensityUtils.dip2px(context, 68);
		container.setPadding(DensityUtils.dip2px(context, 10), 0,DensityUtils.dip2px(context, 10), 0);
		container.setLayoutParams(layoutParams);
		container.postInvalidate();
	}
}
