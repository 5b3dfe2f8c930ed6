/*
 * Builds the general settings row: an icon, a title, divider lines and a right-hand element that
 * is an arrow, a content text or a switch. Subclasses override the three-argument initView with
 * their own layout, and here that variant returns null. Whichever initView runs stores the row
 * through setContainerView, and getLayout returns that row.
 */
package io.cynoto.ui.view.setlistitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.ui.view.RippleView;

public class SetItemView {
	protected Context context;
	
	private RippleView containerView;
	private TextView contentTextView;
	
	public void setContainerView(RippleView containerView) {
		this.containerView = containerView;
	}
	
	public SetItemView(Context context) {
		this.context = context;
	}
	
    public RippleView initView(int iconId, String titleStr, String contentStr, boolean noContentNoSwitch, boolean isShowTopLineWhole, boolean isShowBottomLineWhole) {
        RippleView layout = (RippleView)View.inflate(context, R.layout.view_set_list_item, null);
        
        ImageView icon = (ImageView)layout.findViewById(R.id.icon);
        TextView title = (TextView)layout.findViewById(R.id.title);
        contentTextView = (TextView)layout.findViewById(R.id.content);
        ImageView arrow = (ImageView)layout.findViewById(R.id.arrow);
        CheckBox checkbox = (CheckBox)layout.findViewById(R.id.checkbox_switch);
        View topLineWhole = layout.findViewById(R.id.topline_whole);
        View topLineMarginleft = layout.findViewById(R.id.topline_marginleft);
        View bottomLineWhole = layout.findViewById(R.id.bottomline_whole);
        View bottomLineMarginleft = layout.findViewById(R.id.bottomline_marginleft);
        
        icon.setImageResource(iconId);
        title.setText(titleStr);
        
        // Only one of each pair of dividers is made visible, the full-width or the inset one; the
        // other keeps the visibility the layout gives it.
        if (isShowTopLineWhole) {
        	topLineWhole.setVisibility(View.VISIBLE);
        } else {
        	topLineMarginleft.setVisibility(View.VISIBLE);
        }
        
        if (isShowBottomLineWhole) {
        	bottomLineWhole.setVisibility(View.VISIBLE);
        } else {
        	bottomLineMarginleft.setVisibility(View.VISIBLE);
        }
        	
        // Any non-null contentStr, even an empty one, takes this branch, so the switch branch
        // below is reached only when contentStr is null. When noContentNoSwitch is true, neither
        // branch runs and the arrow stays as the layout defines it.
        if (contentStr != null && !noContentNoSwitch) {
    		contentTextView.setText(contentStr);
    		arrow.setVisibility(View.GONE);
    	} else if (TextUtils.isEmpty(contentStr) && !noContentNoSwitch) {
    		checkbox.setVisibility(View.VISIBLE);
    		arrow.setVisibility(View.GONE);
    	}
        
        setContainerView(layout);
        
		return layout;
    }
    
    public RippleView initView(int iconId, String titleStr, String contentStr) {
		return null;
    }

    public RippleView getLayout() {
        return containerView;
    }
    
    /**
     * Requires the six-argument initView to have run, since only that method sets contentTextView.
     */
    public void updateContent(String content) {
    	contentTextView.setText(content);
    }

}
