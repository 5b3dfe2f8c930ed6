/*
 * Builds one labeled profile row from a layout resource and shows its value either as fixed text
 * or as an editable field, depending on the hide type passed to initView. initView must run first,
 * because it sets the widget references and the mode that getContent, the two getters and
 * getContainerView read.
 */
package io.cynoto.ui.view.profileview;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

public class ProfileInfoView {
	public static final int HIDE_EDITTEXT = 0;
	public static final int HIDE_TEXTVIEW = 1;
	private Context context;
	
	private RelativeLayout container;
	private EditText contentEditext;
	private TextView contentText;
	private int type;
	
	public TextView getContentText() {
		return contentText;
	}

	public EditText getEditText() {
		return contentEditext;
	}

	public ProfileInfoView(Context context) {
		this.context = context;
	}
	
    /**
     * A hideType of 0 shows content as plain text. Any other value shows the EditText, with
     * content used only as its hint.
     */
    public RelativeLayout initView(String titleText, String content, int hideType) {
    	type = hideType;
    	
    	RelativeLayout layout = (RelativeLayout)View.inflate(context, R.layout.view_updateprofile_list_layout, null);
        
        TextView title = (TextView)layout.findViewById(R.id.title);
        title.setText(titleText);
        
        contentEditext = (EditText)layout.findViewById(R.id.edittext);
        contentText = (TextView)layout.findViewById(R.id.text);
                
        if (hideType == HIDE_EDITTEXT) {
        	contentEditext.setVisibility(View.GONE);	    	
        	contentText.setVisibility(View.VISIBLE);
        	contentText.setText(content);
        } else {
        	contentEditext.setVisibility(View.VISIBLE);   
        	contentText.setVisibility(View.GONE);
        	contentEditext.setHint(content);
        }
        
        container = layout;
        return layout;
    }
    
    /**
     * In edit mode this returns what the user typed, not the hint, so it is empty until something
     * is entered.
     */
    public String getContent() {
    	if (type == HIDE_EDITTEXT) {
    		return contentText.getText().toString();
    	} else {
    		return contentEditext.getText().toString();
    	}
    }
    
    public View getContainerView() {
    	return container;
    }
}
