/*
 * Shows a list of images from an array of URL strings, each row a thumbnail with a progress
 * overlay while ImageUtils loads it. setImages supplies the array; until then the count is 0.
 * Every image gets the same click listener passed to the constructor. The overlay is hidden when
 * loading completes or fails, and left visible on cancellation.
 */
package io.cynoto.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.utils.ImageUtils;

public class ImageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private String[] imgUrls;
	private View.OnClickListener mListener;

	public ImageAdapter(Context mContext, View.OnClickListener mListener) {
		this.context = mContext;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mListener = mListener;
	}

	/**
	 * Stores the array as given and does not notify the view itself.
	 */
	public void setImages(String[] imgUrls) {
		this.imgUrls = imgUrls;
	}

	@Override
	public int getCount() {
		// A null array counts as no rows.
		return null == imgUrls ? 0 : imgUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return null == imgUrls ? null : imgUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated row gets a holder, and recycled rows reuse theirs through the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_detail_image, null);
			holder = new ViewHolder();
			holder.mIvIcon = (ImageView) convertView
					.findViewById(R.id.imageview);
			holder.mPgLoad = (RelativeLayout) convertView
					.findViewById(R.id.progress_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Resets to the placeholder so a recycled row does not keep the previous image while the
		// new one loads.
		holder.mIvIcon.setImageResource(R.drawable.thumb_default_detail_big);
		holder.mIvIcon.setClickable(true);
		holder.mIvIcon.setLongClickable(true);
		// The same listener serves every row, and this adapter attaches no position to the view.
		holder.mIvIcon.setOnClickListener(mListener);

		// Final copies let the anonymous listener reach this row's views.
		final ImageView thumb = holder.mIvIcon;
		final RelativeLayout progress = holder.mPgLoad;
		

		// Shown on every bind, and only the failure and completion callbacks hide it.
		progress.setVisibility(View.VISIBLE);
		ImageUtils.displayImage(imgUrls[position], thumb,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						progress.setVisibility(View.GONE);
					}

					// Cancellation leaves the progress overlay as it is.
					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

		return convertView;
	}

	private class ViewHolder {
		ImageView mIvIcon;
		RelativeLayout mPgLoad;
	}
}
