/*
 * A FrameLayout that inflates the connecting screen to fill itself and starts a frame animation on
 * the wave image as soon as it is constructed. setMoonText then switches between the given caption
 * and a paused caption, based on the global user's pause flag, and stops or restarts the animation
 * to match. Click listeners go to both the wave image and the caption.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.global.Global;

public class NetConnectView extends FrameLayout {
	
	private Context mContext;
	private ImageView wlan_wave;
	private WaveView wlan_wave1;
	private TextView mWlanMoon;
	private ImageView mWlanBall;
    private AnimationDrawable anim ;
	
	public NetConnectView(Context context) {
		this(context, null);
	}

	public NetConnectView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetConnectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		mContext = context;

		init();
	}
	
	private void init() {

		// Inflated with a null root, then added with explicit MATCH_PARENT params so it fills this
		// frame.
		View layoutView = inflate(mContext, R.layout.layout_net_connect_view,
				null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		addView(layoutView, layoutParams);
		wlan_wave = (ImageView) layoutView
				.findViewById(R.id.wlan_wave);
		wlan_wave1 = (WaveView) layoutView
				.findViewById(R.id.wlan_wave1);
		mWlanMoon = (TextView) layoutView
				.findViewById(R.id.wlan_moon);
		mWlanBall = (ImageView) layoutView
				.findViewById(R.id.wlan_ball);
        wlan_wave.setBackgroundResource(R.drawable.net_connecting_ani);
        // The cast relies on net_connecting_ani being an animation drawable, set as the background
        // just above.
        anim = (AnimationDrawable)wlan_wave.getBackground();
        anim.start();
	}
	
	public void setMoonText(String text){
		// The paused caption replaces only text ending in "点我上网"; any other text is shown as
		// given, even while paused.
		if(Global.getUser().getIsPause() && text.endsWith("点我上网")){
			mWlanMoon.setText("暂停上网中");
			wlan_wave1.setVisibility(View.GONE);
            anim.stop();
		}else{
			mWlanMoon.setText(text);
			wlan_wave1.setVisibility(View.VISIBLE);
            anim.start();
		}
	}

	public String getMoonText(){
		return mWlanMoon.getText().toString();
	}
	public void setClickListener(OnClickListener l) {
		wlan_wave.setOnClickListener(l);
		mWlanMoon.setOnClickListener(l);
	}
}
