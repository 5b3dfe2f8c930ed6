/*
 * A view that, inside a ListView, reports whether its row is among the visible positions. It
 * forwards attach, detach and window visibility events to an optional listener. checkVisible
 * compares its cached list position with the list's first and last visible positions. reported
 * marks that a ListView ancestor has been found, and checked marks that checkVisible has run.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.util.Logger;

public class ViewVisibilityTracker extends View {
	
	public static interface ViewVisibilityListener {
		public void onAttached();
		public void onVisibilityChanged(int visibility);
		public void onDetached();
	}

	private boolean windowVisible = false;
	private boolean attached = false;
	private boolean reported = false;
	private ViewVisibilityListener listener = null;
	private boolean checked = false;
	private int position = -1;
	private long lastLogTime = 0;

	public ViewVisibilityTracker(Context context) {
		super(context);
	}
	
	public void setListener(ViewVisibilityListener listener){
		this.listener = listener;
	}
	
	@Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        this.attached = true;
        
        if(this.listener != null)
        	this.listener.onAttached();
        
        // The ancestor search is retried on each attach until a ListView is found.
        if(!this.reported)
        	this.reported = this.findListView() != null;
    }
    
    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        this.attached = false;
        
        if(this.listener != null)
        	this.listener.onDetached();
    }

	@Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        this.windowVisible = visibility == View.VISIBLE;
        
        if(this.listener != null)
        	this.listener.onVisibilityChanged(visibility);
        
        if(!this.reported)
        	this.reported = this.findListView() != null;
    }
	
	public boolean isWindowVisible(){
		return this.windowVisible;
	}
	
	public boolean isAttached(){
		return this.attached;
	}
	
	/**
	 * Once a call has found no ListView, later calls return true without searching, until an
	 * attach or visibility event finds one. Example: a cached position of 5 with a visible range
	 * of 3 to 7 gives true; a range of 6 to 9 gives false.
	 */
	public boolean checkVisible(){
		boolean visible = true;
		if(!this.reported && this.checked)
			return visible;
		this.checked = true;
		
		ListView ll = this.findListView();
		if(ll == null){
			visible = false;
		}
		else{
			this.reported = true;
		
			// The position is cached after the first lookup. If the list returns -1 for a view it
			// does not hold, the lookup runs again on the next call.
			if(this.position == -1)
				this.position = ll.getPositionForView(this);
			
			visible = ll.getFirstVisiblePosition() <= this.position && this.position <= ll.getLastVisiblePosition();
			
			// Logs at most once every 1.5 seconds; the absolute value keeps logging going if the
			// clock moves backwards.
			if(SdkConfig.debugLogging && Math.abs(System.currentTimeMillis() - this.lastLogTime) > 1500){
				this.lastLogTime = System.currentTimeMillis();
				StringBuilder sb = new StringBuilder();
				sb.append("isAttach = ");
				sb.append(this.attached);
				sb.append(" isWindowVisible = ");
				sb.append(this.windowVisible);
				sb.append(" first = ");
				sb.append(this.position);
				sb.append(" result ");
				sb.append(visible);
				Logger.debug(sb.toString());
			}
		}
		
		return visible;
	}
	
	private ListView findListView(){
		View target = this;
		while(true){
			ViewParent parent = target.getParent();
			if(parent == null){
				return null;
			}
			
			if(parent instanceof ListView){
				return (ListView)target.getParent();
				
			}
			
			// The search climbs only through View parents; a non-View parent such as the window's
			// root ends it with null.
			if(parent instanceof View){
				target = (View)parent;
				continue;
			}
			
			break;
		}
		
		return null;
	}
}
