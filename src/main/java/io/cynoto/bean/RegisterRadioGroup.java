/*
 * Custom RadioGroup that draws a row of small round, non-clickable dots and checks one of them to
 * mark the current page. setCheckdPage stores the dot count, clears the old views, rebuilds the
 * dots and then checks the dot at the given index.
 */
package io.cynoto.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import zentaria.hi.wifi.R;

public class RegisterRadioGroup extends RadioGroup{

	public static final int STEP_ONE = 0;
	public static final int STEP_TWO = 1;
	public static final int STEP_THREE = 2;
	public static final int STEP_FOUR = 3;
	/**
	 * Static, so a call to setCheckdPage on any instance changes the count that every instance
	 * reads.
	 */
	public static int MAX_NUM = 3;
	RadioButton[] mRadioButtons = new RadioButton[MAX_NUM];
	Context mContext;

	
	public RegisterRadioGroup(Context context,AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public RegisterRadioGroup(Context context) {
		this(context,null);
	}
	
	private void initView() {
		// the page count may exceed the size the array was created with
		if (mRadioButtons.length < MAX_NUM) {
			mRadioButtons = new RadioButton[MAX_NUM];
		}
		for (int i = 0; i < MAX_NUM; i++) {
			// Each dot is 6dp square, and every dot after the first gets a 10dp left gap; at
			// density 2.0 that is 12 by 12 pixels with a 20 pixel gap.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (6 * mContext.getResources().getDisplayMetrics().density), (int) (6 * mContext.getResources().getDisplayMetrics().density));
			if (i != 0) {
				lp.leftMargin = (int) (10*mContext.getResources().getDisplayMetrics().density);
			}
			mRadioButtons[i] = new RadioButton(mContext);
			mRadioButtons[i].setBackgroundResource(R.drawable.round_point_bg);
			mRadioButtons[i].setButtonDrawable(R.drawable.round_point_bg);
			mRadioButtons[i].setClickable(false);
			this.addView(mRadioButtons[i]);
			mRadioButtons[i].setLayoutParams(lp);
		}
	}
	public void setCheckdPage(int p,int currentPage){
		MAX_NUM = p;
		removeAllViews();
		initView();
		// An index outside 0 to count-1 leaves every dot unchecked.
		if(currentPage>=0&&currentPage<MAX_NUM){
			mRadioButtons[currentPage].setChecked(true);
		}
		
	}
}
