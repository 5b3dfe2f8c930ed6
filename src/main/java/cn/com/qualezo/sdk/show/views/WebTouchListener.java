/*
 * Forwards web view touches to the dialog's touch listener and returns its result; without a
 * listener it returns false, so the web view still handles the event.
 */
package cn.com.qualezo.sdk.show.views;

import android.view.MotionEvent;
import android.view.View;

	class WebTouchListener implements android.view.View.OnTouchListener {
	    final SkipAdDialog owner;
	
	
	    WebTouchListener(SkipAdDialog skipAdDialog) {
	        owner = skipAdDialog;
	    }
	    
		public boolean onTouch(View v, MotionEvent event) {
				if(owner.touchListener != null){
					return owner.touchListener.onTouch(v, event);
				}else{
					return false;
				}
		 }
	
	}
