/*
 * Builds a row of two text buttons from a layout and forwards their clicks to callbacks supplied
 * by the caller. The constructor casts the context, so it must be a BaseActivity. init must run
 * before getChildView or setParams, since it is what assigns both buttons.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.ui.activity.base.BaseActivity;

public class TwoButton {
	TextView mLeftBtn;
	TextView mRightBtn;
	private BaseActivity mActivity;
	
	public static final int LEFT_BTN = 0;
	public static final int RIGHT_BTN = 1;
	
	public TwoButton(Context context) {
		
		mActivity = (BaseActivity) context;
		
	}
	
	public View getChildView(int btnPos){
		if (btnPos == LEFT_BTN) {
			return mLeftBtn;
		} else if (btnPos == RIGHT_BTN) {
			return mRightBtn;
		} else {
			return null;
		}
	}
	
	/**
	 * 初始化视图
	 */
	public View init(int textsize,int textColor,final ButtonClickListener leftButtonClickListener,final ButtonClickListener rightButtonClickListener) {
		
		
		View view = View.inflate(mActivity, R.layout.layout_oneline_twobutton, null);
		
		mLeftBtn = (TextView) view.findViewById(R.id.leftButton);
		mLeftBtn.setTextSize(textsize);
		mLeftBtn.setTextColor(textColor);
		// Each tag is a fixed prefix plus the button text at inflate time; later text set through
		// setParams does not change the tag.
		mLeftBtn.setTag("网络连接_"+mLeftBtn.getText());
		mLeftBtn.setOnClickListener(new BaseListener() {
			@Override
			public void onClick(View v) {
				// The BaseListener handling runs first, then the callback if one was given.
				super.onClick(v);
				if(leftButtonClickListener != null) {
					leftButtonClickListener.click(v);
				}
			}
		});
		
		mRightBtn = (TextView) view.findViewById(R.id.rightButton);
		mRightBtn.setTextSize(textsize);
		mRightBtn.setTextColor(textColor);
		mRightBtn.setTag("网络连接_"+mRightBtn.getText());
		mRightBtn.setOnClickListener(new BaseListener() {
			
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if(rightButtonClickListener != null) {
					rightButtonClickListener.click(v);
				}
			}
		});
		
		return view;
	}
	
	/**
	 * 设置参数
	 * @param backColorResId 颜色资源ID，请先注册资源，再使用
	 */
	public void setParams(int btnPos,String text,int backColorResId){
		TextView button = null;
		// Any position other than LEFT_BTN selects the right button, whereas getChildView returns
		// null for unknown positions.
		if (btnPos == LEFT_BTN) {
			button = mLeftBtn;
		} else {
			button = mRightBtn;
		}
		// Empty text or a zero resource ID leaves that property of the button as it was.
		if (!TextUtils.isEmpty(text)) {
			button.setText(text);
		}
		if (backColorResId != 0) {
			button.setBackgroundResource(backColorResId);
		}
	}

	public interface ButtonClickListener{
		public void click(View v);
	}
}
