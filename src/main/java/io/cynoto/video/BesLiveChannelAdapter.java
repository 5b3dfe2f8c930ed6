/*
 * Shows a channel's schedule as rows of time and title, puts an icon on the entry flagged as now
 * playing, and colours rows as past, upcoming or selected. isNow remembers the position of the
 * now-playing entry found while binding, and rows after it show a toast instead of calling the
 * listener. setCurrentItem and setFirstShow change the highlight and redraw the list.
 */
package io.cynoto.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zentaria.hi.wifi.R;

import java.util.List;

public class BesLiveChannelAdapter extends BaseAdapter {

	/**
	 * Starts at 10000 so, until a now-playing row has been bound, every position counts as
	 * playable; it changes only when such a row is bound, so the cutoff depends on which rows have
	 * been drawn.
	 */
	private int isNow = 10000;
	/**
	 * -1 matches no position, so nothing is highlighted until setCurrentItem is called.
	 */
	private int currentItem = -1;
	private Context context;
	private OnLiveItemClickListener IListener;

	private List<VideoLiveChannel.LiveItem> list;
	/**
	 * When true, the now-playing row is highlighted; setCurrentItem turns it off.
	 */
	private boolean firstShow = false;

	public BesLiveChannelAdapter(List<VideoLiveChannel.LiveItem> list,
			Context context) {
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

	public void setCurrentItem(int position) {
		currentItem = position;
		// Choosing an item drops the now-playing highlight so that only the chosen row is
		// highlighted.
		firstShow = false;
		notifyDataSetChanged();
	}

	public void setFirstShow(boolean firstShow) {
		this.firstShow = firstShow;
		notifyDataSetChanged();
	}

	public void setLiveOnItemClickListener(OnLiveItemClickListener IListener) {
		this.IListener = IListener;
	}

	@Override
	public View getView(final int postion, View contentview, ViewGroup parent) {
		Viewhodler holder = null;
		if (contentview == null) {
			holder = new Viewhodler();
			contentview = View.inflate(context,
					R.layout.layout_video_live_channel_item, null);
			holder.label = (TextView) contentview.findViewById(R.id.label);
			holder.icon = (ImageView) contentview.findViewById(R.id.icon);
			holder.main = (LinearLayout) contentview.findViewById(R.id.main);
			contentview.setTag(holder);
		} else {
			holder = (Viewhodler) contentview.getTag();
		}

		final VideoLiveChannel.LiveItem live = list.get(postion);
		holder.label.setText(live.time + "     " + live.title);
		// With isNow at 5, positions 6 and up are greyed and show a toast, while 0 to 5 call the
		// listener.
		if (postion > isNow) {
			holder.label.setTextColor(context.getResources().getColor(
					R.color.nine));
			holder.main.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(context, "还没到时间哦！", Toast.LENGTH_LONG).show();
				}
			});
		} else {
			holder.main.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener must have been set through setLiveOnItemClickListener before a
					// playable row is tapped.
					IListener.onItemClick(postion);
				}
			});
			holder.label.setTextColor(context.getResources().getColor(
					R.color.three));
		}
		// The selected colour overrides the past or upcoming colour chosen above.
		if (currentItem == postion) {
			holder.label.setTextColor(context.getResources().getColor(
					R.color.title_bartint));
		}
		holder.label.setText(live.time + "   " + live.title);

		if (1 == live.isNow) {
			// isNow is updated after this row's colour was already chosen, so rows bound earlier
			// keep the old cutoff until redrawn.
			isNow = postion;
			holder.icon.setVisibility(View.VISIBLE);
			if (firstShow) {
				holder.label.setTextColor(context.getResources().getColor(
						R.color.title_bartint));
			}
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		return contentview;
	}

	class Viewhodler {
		TextView label;
		ImageView icon;
		LinearLayout main;
	}

	public interface OnLiveItemClickListener {
		public void onItemClick(int position);
	}
}
