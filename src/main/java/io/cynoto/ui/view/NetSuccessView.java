/*
 * A RelativeLayout showing the connected state. setTime writes a remaining duration into two
 * number/unit pairs, and refresh chooses between the time panel and the free/paused panel from
 * global state. setTime ends by calling refresh, so visibility is updated with every new time.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.global.Global;

public class NetSuccessView extends RelativeLayout {
	
	private Context mContext;
	
    private ImageView wlan_ball_connected;
    private TextView mDay;
    private TextView mDayText;
    private TextView mHour;
    private TextView mHourText;
    private TextView mNetStatus;
    private RelativeLayout netFreeLayout;
    private RelativeLayout netTimeLayout;
    
	public NetSuccessView(Context context) {
		this(context, null);
	}

	public NetSuccessView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetSuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		mContext = context;

		init();
	}
	
	private void init() {

		View layoutView = inflate(mContext, R.layout.layout_net_success_view,
				null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(layoutView, layoutParams);
		wlan_ball_connected = (ImageView) layoutView.findViewById(R.id.wlan_ball_connected);
		mDay = (TextView) layoutView.findViewById(R.id.days);
		mDayText = (TextView) layoutView.findViewById(R.id.days_text);
		mHour = (TextView) layoutView.findViewById(R.id.hours);
		mHourText = (TextView) layoutView.findViewById(R.id.hours_text);
		mNetStatus = (TextView) layoutView.findViewById(R.id.net_status);
		netTimeLayout = (RelativeLayout) layoutView.findViewById(R.id.net_time_layout);
		netFreeLayout = (RelativeLayout) layoutView.findViewById(R.id.net_free_layout);
	}
	
	/**
	 * Shows days and hours by default, shifts to hours and minutes when there are no days, and
	 * puts minutes in the second slot when hours are zero. For example, (0, 5, 30) shows 5 小时 30
	 * 分钟 and (2, 0, 15) shows 2 天 15 分钟.
	 */
	public void setTime(int day, int hour, int minute) {
		mDay.setText(String.format("%01d", day));
		mDayText.setText("天");
		mHour.setText(String.format("%01d", hour));
		mHourText.setText("小时");
		if(day <= 0 && hour >= 0) {
			mDay.setText(String.format("%01d", hour));
			mDayText.setText("小时");
			mHour.setText(String.format("%01d", minute));
			mHourText.setText("分钟");
		}
		if(hour <= 0) {
			mHour.setText(String.format("%01d", minute));
			mHourText.setText("分钟");
		}
		
		float va = (day * 24 + hour) * 100f ;
		float vb = 30 * 24f;
		float vc = va / vb;
		
		refresh();
	}
	
	public void refresh() {
		// Free network is checked first, so it wins over pause; in that case the status text is
		// left as it was.
		if(Global.getFreeNet()){
			netTimeLayout.setVisibility(View.GONE);
			netFreeLayout.setVisibility(View.VISIBLE);
		}else if(Global.getUser().getIsPause()){
			netTimeLayout.setVisibility(View.GONE);
			netFreeLayout.setVisibility(View.VISIBLE);
			mNetStatus.setText(R.string.pause_net);
		}else{
			netTimeLayout.setVisibility(View.VISIBLE);
			netFreeLayout.setVisibility(View.GONE);
		}
	}
	
}
