/*
 * Lists category items as single text rows from layout_video_sport_item, reusing inflated rows
 * through a view holder. Unless setParentOnClick(true) has been called, tapping a row opens
 * BesTVPlayActivity with the item's vid, type and img4 image URL; otherwise rows are made
 * non-clickable.
 */
package io.cynoto.video;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import java.util.List;

public class BesSportAdapter extends BaseAdapter {

	private Context context;
	private List<VideoBesTVCategory.Items> list;
	/**
	 * Read only while binding, so visible rows keep their old click behaviour until they are bound
	 * again.
	 */
	private boolean isParent = false;

	public BesSportAdapter(List<VideoBesTVCategory.Items> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setParentOnClick(boolean isParent) {
		this.isParent = isParent;
	}

	@Override
	public View getView(final int postion, View contentview, ViewGroup parent) {
		Viewhodler holder = null;
		if (contentview == null) {
			holder = new Viewhodler();
			contentview = View.inflate(context,
					R.layout.layout_video_sport_item, null);

			holder.label = (TextView) contentview.findViewById(R.id.label);
			holder.main = (LinearLayout) contentview.findViewById(R.id.main);
			contentview.setTag(holder);
		} else {
			holder = (Viewhodler) contentview.getTag();
		}
		// The row's item is captured as final so the click listener opens this item even after the
		// view is recycled.
		final VideoBesTVCategory.Items movie = list.get(postion);

		String text = movie.title;

		if (!isParent) {
			holder.main.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							BesTVPlayActivity.class);
					intent.putExtra("vid", movie.vid);
					intent.putExtra("attr", movie.type);
					// Reads images.img4 when the row is tapped, so images must be present on every
					// clickable item.
					intent.putExtra("imgurl", movie.images.img4);
					context.startActivity(intent);
				}
			});
		} else {
			// Clearing the listener and clickability is needed because a recycled row may still
			// hold a listener from an earlier bind.
			holder.main.setOnClickListener(null);
			holder.main.setClickable(false);
		}
		// With an empty title, the label is cleared.
		if (!TextUtils.isEmpty(text)) {
			holder.label.setText(text);
		} else {
			holder.label.setText("");
		}

		return contentview;
	}

	class Viewhodler {
		TextView label;
		LinearLayout main;
	}
}
