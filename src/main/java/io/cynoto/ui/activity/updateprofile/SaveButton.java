/*
 * Inflates a save-button layout and sets the button's text and, optionally, its background.
 */
package io.cynoto.ui.activity.updateprofile;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

public class SaveButton {
	/**
	 * @return the button
	 */
	public TextView getButton() {
		// Returns null until initView has been called.
		return button;
	}

	public LinearLayout containerLayout;
    private TextView button;
    private Context context;
    public SaveButton(Context context){
    	this.context = context;
    }
    /**
     * resId is a decimal string holding a drawable resource id, parsed with Integer.parseInt, so
     * non-numeric text throws NumberFormatException. When it is null, the layout's own background
     * is kept.
     */
    public View initView(String btnText,String resId){
    	containerLayout = (LinearLayout) View.inflate(context, R.layout.view_updateprofile_save_button, null);
    	button = (TextView) containerLayout.findViewById(R.id.savebutton);
    	if(resId != null){
    		int id = Integer.parseInt(resId);
    		button.setBackgroundResource(id);
    	}
    	
    	button.setText(btnText);
       return containerLayout;
    }
    
    public View initView(String btnText){
    	return initView(btnText, null);
    }
}
