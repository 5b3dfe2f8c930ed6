/*
 * Supplies grid cells for a list of category items and shows at most defaultSize of them when that
 * limit is positive and smaller than the list. Each cell's child views are cached in a Viewhodler
 * stored as the view tag. On each bind, getView picks an image URL, sizes the icon from dimension
 * resources and loads the image through ImageUtils. It also wires a tap that starts
 * BesTVPlayActivity for that item. The width and height fields are shared by all cells.
 */
package io.cynoto.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.Utils;

import java.util.List;

public class BesTVAdapter extends BaseAdapter {

	private List<VideoBesTVCategory.Items> list;
	private Context context;
	private int defaultSize;
	/**
	 * width and height are read from dimension resources whenever a new cell is inflated, and are
	 * then used for every cell's icon layout params, including recycled ones.
	 */
	int width = 0;
	int height = 0;

	public BesTVAdapter(List<VideoBesTVCategory.Items> list, Context context,
			int defaultSize) {
		this.list = list;
		this.context = context;
		this.defaultSize = defaultSize;
	}

	/**
	 * Caps the count only when defaultSize is positive and below the list size. For example,
	 * defaultSize 6 with 10 items gives 6, while defaultSize 0 or 12 with 10 items gives 10.
	 * list.size() is called directly, so list must not be null here.
	 */
	public int getCount() {
		return (defaultSize > 0 && defaultSize < list.size()) ? defaultSize
				: list.size();
	}

	/**
	 * Item data is read from list inside getView, so this returns null for every position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int postion, View contentview, ViewGroup parent) {
		Viewhodler holder;
		// A new cell is inflated only when no recycled view is passed in; otherwise the holder is
		// taken from the tag, which avoids repeated findViewById calls.
		if (contentview == null) {
			holder = new Viewhodler();
			width = (int) context.getResources().getDimension(
					R.dimen.index_picture_bestv_width);
			height = (int) context.getResources().getDimension(
					R.dimen.index_picture_bestv_height);
			
			contentview = View.inflate(context, R.layout.layout_video_grid_item, null);
			holder.label = (TextView) contentview.findViewById(R.id.label);
			holder.icon = (ImageView) contentview.findViewById(R.id.icon);
			holder.main = (LinearLayout) contentview.findViewById(R.id.main);
			contentview.setTag(holder);
		} else {
			holder = (Viewhodler) contentview.getTag();
		}
		// A position at or past the end of the list blanks the cell and drops its click listener,
		// so a recycled view shows no stale title, image or action.
		if (list == null || list.size() <= postion) {
			holder.icon.setBackgroundResource(R.drawable.transparent);
			holder.icon.setImageResource(R.drawable.transparent);
			holder.label.setText("");
			holder.main.setOnClickListener(null);
			return contentview;
		}
		final VideoBesTVCategory.Items movie = list.get(postion);
		String label = movie.title;
		String imageUrl = "";
		// Game items always use img2, even when it is empty. Other items take the first of img1,
		// img2 and img3 that Utils.isNull does not flag, else img4. For example, if img1 is
		// flagged and img2 is "a", then "a" is used.
		if (VideoCid.Game.equals(movie.pcid)) {
			imageUrl = movie.images.img2;
		} else {
			imageUrl = !Utils.isNull(movie.images.img1) ? movie.images.img1
					: (!Utils.isNull(movie.images.img2) ? movie.images.img2
							: (!Utils.isNull(movie.images.img3) ? movie.images.img3
									: movie.images.img4));
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		holder.icon.setLayoutParams(params);

		// The loading background is set first. It is replaced by a transparent one only when there
		// is a URL to load; with no URL, the loading drawable is also set as the image.
		holder.icon.setBackgroundResource(R.drawable.loading);
		if (!TextUtils.isEmpty(imageUrl)) {
			holder.icon.setBackgroundResource(R.color.transparent);
			ImageUtils.displayImage(imageUrl, holder.icon,
					new SimpleImageLoadingListener() {
						// Once an image arrives, FIT_XY stretches it to fill the fixed width by
						// height box set above.
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (!TextUtils.isEmpty(imageUri)) {
								((ImageView) view)
										.setScaleType(ImageView.ScaleType.FIT_XY);
							}
						}
					});
		} else {
			holder.icon.setImageResource(R.drawable.loading);
		}
		// The listener is reset on every bind so that a recycled cell opens the movie captured for
		// this position. The imgurl extra is always img4, whichever image the cell shows.
		holder.main.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, BesTVPlayActivity.class);
				intent.putExtra("vid", movie.vid);
				intent.putExtra("attr", movie.type);
				intent.putExtra("imgurl", movie.images.img4);
				context.startActivity(intent);
			}
		});
		// An empty title is set to "" explicitly so a recycled cell does not keep the previous
		// label.
		if (!TextUtils.isEmpty(label)) {
			holder.label.setText(label);
		} else {
			holder.label.setText("");
		}
		return contentview;
	}


	class Viewhodler {
		TextView label;
		ImageView icon;
		LinearLayout main;
	}

}
