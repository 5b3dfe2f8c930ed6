/*
 * Sets this ListView's layout height to the sum of getHeight() over the containers that callers
 * add through getList. refreshView and refreshInitView do the same work.
 */
package io.cynoto.ui.view.unfoldlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class UnfoldListView extends ListView {
    private int height = 0;
    private List<UnfoldListItemContainer> list = new ArrayList<UnfoldListItemContainer>();

    public UnfoldListView(Context context) {
        super(context);
    }

    public UnfoldListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * height is reset first so repeated calls do not accumulate. A total of 0, as with an empty
     * list, leaves the current layout height unchanged.
     */
    public void refreshView() {
        height = 0;
    	if (list != null && list.size() > 0) {
	    	for (UnfoldListItemContainer container : list) {	    	
		    	height += container.getHeight();
	    	}
    	}
    	
    	if (height > 0) {
        	// Needs the view to already have layout params, as it does once it has been added to a
        	// parent.
        	ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        	layoutParams.height = height;
        	this.setLayoutParams(layoutParams);
        	this.postInvalidate();
    	}
    }
    
    public void refreshInitView() {
        height = 0;
    	if (list != null && list.size() > 0) {
	    	for (UnfoldListItemContainer container : list) {
		    	height += container.getHeight();
	    	}
    	}
    	
    	if (height > 0) {
        	ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        	layoutParams.height = height;
        	this.setLayoutParams(layoutParams);
        	this.postInvalidate();
    	}
    }
    
	public List<UnfoldListItemContainer> getList() {
		return list;
	}
}
