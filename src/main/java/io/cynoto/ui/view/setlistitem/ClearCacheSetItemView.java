/*
 * Builds a settings row with an icon, a title and a content line, and keeps a reference to that
 * content line so the shown cache size can be replaced later without rebuilding the row.
 */
package io.cynoto.ui.view.setlistitem;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.ui.view.RippleView;

public class ClearCacheSetItemView extends SetItemView {
	TextView contentTextView;

	public ClearCacheSetItemView(Context context) {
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

		contentTextView = (TextView) layout.findViewById(R.id.content);
		contentTextView.setText(contentStr);

		setContainerView(layout);
		
		return layout;
	}

	/**
	 * Call only after initView, which sets contentTextView; the base updateContent does not reach
	 * this field.
	 */
	public void updateCacheSize(String cacheSizeStr) {
		contentTextView.setText(cacheSizeStr);
	}
}
