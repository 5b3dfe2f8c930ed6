/*
 * Grid adapter that builds one image-and-label cell per Dataitem. Each cell is sized as a square
 * icon or as a wider picture, depending on the type given at construction. getView sizes the
 * image, starts an asynchronous image load, writes a statistics tag built from the grid title and
 * the label, and hands the cell to the ModuleGrids instance for click handling. A client id, once
 * set, is copied into the action of every item displayed.
 */
package io.cynoto.viewbuilder.adapter;

import android.content.Context;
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
import io.cynoto.viewbuilder.Dataitem;
import io.cynoto.viewbuilder.ModuleGrids;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

	public static final int TYPE_ICON = 1;
	public static final int TYPE_PICTURE = 2;
	private int mImageType = TYPE_ICON;

	/**
	 * Scratch size in pixels, rewritten on every getView call before the image layout params are
	 * built.
	 */
	int width = 0;
	int height = 0;

	private Context mContext;
	private ModuleGrids mGrid;
	private List<Dataitem> mDatas;
	private String clientId;

	public ImageAdapter(Context context, ModuleGrids grid, List<Dataitem> datas,int imageType) {
		mContext = context;
		mGrid = grid;
		mDatas = datas;
		mImageType = imageType;
	}

    public String getClientId() {
        return clientId;
    }
    
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The recycled view is discarded, so every call inflates a new cell layout.
		convertView = null;
		if(mImageType == TYPE_ICON){
			// getDimension returns a float pixel size that the cast truncates, so 47.9 becomes 47.
			// Any type other than TYPE_ICON takes the picture sizes in the else branch.
			width = height = (int) mContext.getResources().getDimension(R.dimen.index_icon_size);
			convertView = View.inflate(mContext, R.layout.layout_index_module_bar_item, null);
		}else{
			width = (int) mContext.getResources().getDimension(R.dimen.index_picture_width);
			height = (int) mContext.getResources().getDimension(R.dimen.index_picture_height);
			convertView = View.inflate(mContext, R.layout.layout_index_module_grid_item, null);
		}

		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView label = (TextView) convertView.findViewById(R.id.label);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ImageAdapter.this.width, ImageAdapter.this.height);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		icon.setLayoutParams(lp);
		
		// Only TYPE_PICTURE gets the loading placeholder background. The FIT_XY scale type is
		// applied only after an image has loaded.
		if(mImageType == TYPE_PICTURE){
			icon.setBackgroundResource(R.drawable.loading);
		}

		final Dataitem item = mDatas.get(position);

        // This changes the shared item's action object, so the id stays on it after this cell is
        // gone.
        if(!TextUtils.isEmpty(clientId)){
            if(item.getItemAction()!=null){
                item.getItemAction().setClientId(clientId);
            }
        }
		
		String iconUrl = item.getIcon();

		if (!TextUtils.isEmpty(iconUrl)) {
			ImageUtils.displayImage(iconUrl, icon, new SimpleImageLoadingListener(){

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);

					if (!TextUtils.isEmpty(imageUri)) {
						((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
				
			});
		}


		String labelText = item.getTitle();
		if (!TextUtils.isEmpty(labelText)) {
			label.setText(labelText);
            // For a grid titled "Games" and a label "Chess", the tag is "首页-Games.Chess". With no
            // title label the middle part is empty, and no tag is set when the label text is
            // empty.
            convertView.setTag("首页-" + ((mGrid.getmTitleLabel() == null) ? "" : mGrid.getmTitleLabel().getText().toString()) + "." + labelText);
		}

		mGrid.addClickListener(convertView, item);

		return convertView;
	}

}
