/*
 * A Scroller whose animations always use the configured duration, 5000 ms by default, because both
 * startScroll overloads drop any duration the caller passes and use the field instead.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

    private int duration = 5000;
    
    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
    
    public void setDuration(int duration){
    	this.duration = duration;
    }
    
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration){
    	super.startScroll(startX, startY, dx, dy, this.duration);
    }
    
    @Override
    public void startScroll(int startX, int startY, int dx, int dy){
    	super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
