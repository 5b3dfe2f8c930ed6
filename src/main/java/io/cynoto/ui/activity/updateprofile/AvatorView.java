/*
 * Inflates the avatar row layout and keeps references to its title text and round head icon. The
 * constructor inflates at once, so getContainerView and the getters return views as soon as the
 * object exists. The setters only swap the stored references and do not change which views the
 * container holds.
 */
package io.cynoto.ui.activity.updateprofile;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.ui.view.RoundImageView;

public class AvatorView {
    private Context mContext;
    
    //view
    RelativeLayout container;
    private TextView avatorTitle;
    private RoundImageView headIcon;
	public AvatorView(Context context){
    	this.mContext = context;
    	initView();
    }
	/**
	 * Calling this again inflates a fresh container and replaces all three references.
	 */
	public RelativeLayout initView(){
		container = (RelativeLayout) View.inflate(mContext, R.layout.view_avator, null);
		avatorTitle = (TextView) container.findViewById(R.id.avator_title);
		headIcon = (RoundImageView) container.findViewById(R.id.head_icon);
	       return container;
	}
	
	 public View getContainerView(){
	    	return container;  
	    }
	    
	    public TextView getAvatorTitle() {
			return avatorTitle;
		}
		public void setAvatorTitle(TextView avatorTitle) {
			this.avatorTitle = avatorTitle;
		}
	    public RoundImageView getHeadIcon()
		{
			return headIcon;
		}
		public void setHeadIcon(RoundImageView headIcon)
		{
			this.headIcon = headIcon;
		}
	
}
