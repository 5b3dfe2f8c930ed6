/*
 * A helper, not a view, that inflates the scrollviewcontainer layout and forwards addView and
 * removeAllView to its inner container. init must be called first, and the context must be an
 * Activity.
 */
package io.cynoto.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import zentaria.hi.wifi.R;

public class ScrollViewContainer  {
	

	Context context;
	LayoutInflater inflater;
	LinearLayout container;
	public ScrollViewContainer(Context context) {
		this.context = context;
		this.inflater = ((Activity) this.context).getLayoutInflater();
	}


	public LinearLayout init() {
		// LinearLayout here is this package's class, so the layout must declare it for these casts
		// to succeed.
		LinearLayout LinearLayout = (LinearLayout)inflater.inflate(
				R.layout.scrollviewcontainer, null);
		container = (LinearLayout)LinearLayout.findViewById(R.id.container);
		return LinearLayout;
	}
	
	public void addView(View v){
		container.addView(v);
	}

	public void removeAllView(){
		container.removeAllViews();
	}
	
	
}
