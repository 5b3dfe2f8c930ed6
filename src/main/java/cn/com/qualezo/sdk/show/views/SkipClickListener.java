/*
 * Skip-label click handler that dismisses the SkipAdDialog; if seconds remain, the dialog's detach
 * then reports a click.
 */
package cn.com.qualezo.sdk.show.views;

import android.view.View;

	/**
	 * 跳过按钮 listener
	 *
	 */
	class SkipClickListener implements android.view.View.OnClickListener {
	    final SkipAdDialog owner;
	
	
	    SkipClickListener(SkipAdDialog skipAdDialog) {
	        owner = skipAdDialog;
	    }
	
	    public void onClick(View v) {
	    	owner.dismiss();
	    }
	}
