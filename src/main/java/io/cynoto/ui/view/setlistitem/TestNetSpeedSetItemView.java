/*
 * Inflates the update-item layout into a settings row showing an icon, a title and content text,
 * then stores it as the container that getLayout returns. The content view is held only locally,
 * so this class sets its text once.
 */
package io.cynoto.ui.view.setlistitem;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.ui.view.RippleView;

public class TestNetSpeedSetItemView extends SetItemView {

	public TestNetSpeedSetItemView(Context context) {
		super(context);
	}

	@Override
	public RippleView initView(int iconId, String titleStr, String contentStr) {
		RippleView layout = (RippleView) View.inflate(context, R.layout.view_set_list_updateitem,
				null);
		
		ImageView icon = (ImageView) layout.findViewById(R.id.icon);
		icon.setImageResource(iconId);

		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText(titleStr);

		TextView content = (TextView) layout.findViewById(R.id.content);
		content.setText(contentStr);

		setContainerView(layout);
		
		return layout;
	}

}
