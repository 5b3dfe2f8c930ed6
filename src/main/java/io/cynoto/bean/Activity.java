/*
 * Wraps a single BaseActivity reference so it can be passed around as a value.
 */
package io.cynoto.bean;

import io.cynoto.ui.activity.base.BaseActivity;

public class Activity {

	private BaseActivity activity;
	
	/**
	 * Leaves the activity null until setActivity is called.
	 */
	public Activity(){}
	
	public Activity(BaseActivity mActivity){
		activity = mActivity;
	}
	
	public final BaseActivity getActivity() {
		return activity;
	}

	public final void setActivity(BaseActivity mActivity) {
		this.activity = mActivity;
	}
	
	
}
