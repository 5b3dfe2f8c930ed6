/*
 * Binds a list of live stations to rows of layout_video_live_item, reusing inflated rows through a
 * view holder kept in each row's tag. Each row shows the station name, two program titles, a
 * picture and a logo; the images load asynchronously through ImageUtils. Tapping a row opens
 * BesTVPlayLiveActivity with the station's tid, name and picture URL. getItem returns null, so
 * callers read items from their own list by position.
 */
package io.cynoto.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.L;

import java.util.List;

public class BesLiveAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; changes made to it show only after notifyDataSetChanged.
	 */
	private List<VideoBesTVLive.Live> list;

	public BesLiveAdapter(List<VideoBesTVLive.Live> list, Context context) {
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

	@Override
	public View getView(int postion, View contentview, ViewGroup parent) {
		Viewhodler holder = null;

		// A new row is inflated only when there is none to recycle; its child views are cached in
		// the holder so later binds skip findViewById.
		if (contentview == null) {
			holder = new Viewhodler();
			contentview = View.inflate(context,
					R.layout.layout_video_live_item, null);
			holder.tv_live_station_name = (TextView) contentview
					.findViewById(R.id.tv_live_station_name);
			holder.tv_live_station_program_name = (TextView) contentview
					.findViewById(R.id.tv_live_station_program_name);
			holder.tv_live_station_program_name2 = (TextView) contentview
					.findViewById(R.id.tv_live_station_program_name2);
			holder.item_video_image = (ImageView) contentview
					.findViewById(R.id.item_video_image);
			holder.iv_live_station_logo = (ImageView) contentview
					.findViewById(R.id.iv_live_station_logo);
			holder.main = (LinearLayout) contentview.findViewById(R.id.main);
			contentview.setTag(holder);
		} else {
			holder = (Viewhodler) contentview.getTag();
		}
		L.e("------BesLiveAdapter--" + list.size() + "--" + postion);
		// A position past the end of the list hides the row content with INVISIBLE, which keeps
		// its space in the layout.
		if (null != list && list.size() > postion) {
			final VideoBesTVLive.Live live = list.get(postion);
			holder.tv_live_station_name.setText(live.name);
			holder.tv_live_station_program_name.setText(live.title);
			holder.tv_live_station_program_name2.setText(live.title2);

			String image = live.pic;
			// Backgrounds are reset on every bind so a recycled row does not keep the previous
			// station's state; the loading drawable stays only when there is no URL.
			holder.item_video_image
					.setBackgroundResource(R.drawable.loading);
			if (!TextUtils.isEmpty(image)) {
				holder.item_video_image
						.setBackgroundResource(R.color.transparent);
				ImageUtils.displayImage(image, holder.item_video_image,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								// Once a picture has loaded, it is stretched with FIT_XY to fill
								// the view.
								if (!TextUtils.isEmpty(imageUri)) {
									((ImageView) view)
											.setScaleType(ImageView.ScaleType.FIT_XY);
								}
							}
						});
			} else {
				holder.item_video_image.setImageResource(R.drawable.loading);
			}

			String logo = live.icon;
			// Same handling as the picture above, applied to the station logo.
			holder.iv_live_station_logo
					.setBackgroundResource(R.drawable.loading);
			if (!TextUtils.isEmpty(logo)) {
				holder.iv_live_station_logo
						.setBackgroundResource(R.color.transparent);
				ImageUtils.displayImage(logo, holder.iv_live_station_logo,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								if (!TextUtils.isEmpty(imageUri)) {
									((ImageView) view)
											.setScaleType(ImageView.ScaleType.FIT_XY);
								}
							}
						});
			} else {
				holder.iv_live_station_logo.setImageResource(R.drawable.loading);
			}
			// The listener is set again on each bind so it captures this row's station, not the
			// one the recycled view showed before.
			holder.main.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							BesTVPlayLiveActivity.class);
					intent.putExtra("tid", live.tid);
					intent.putExtra("name", live.name);
					intent.putExtra("imgurl", live.pic);
					context.startActivity(intent);
				}
			});

		} else {
			holder.main.setVisibility(View.INVISIBLE);
		}

		return contentview;
	}

	class Viewhodler {
		TextView tv_live_station_name;
		TextView tv_live_station_program_name;
		TextView tv_live_station_program_name2;
		ImageView item_video_image;
		ImageView iv_live_station_logo;
		LinearLayout main;
	}
}
