/*
 * Feeds a ViewPager with one image page per Dataitem of a module. Each page is a full-size
 * ImageView created on demand, with a loading background until its icon arrives, a tag and the
 * module's click handler. The view itself serves as the page key. POSITION_NONE makes the pager
 * rebuild all pages on every data change, and no state is saved.
 */
package io.cynoto.ui.adapter;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.bean.ItemAction;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.utils.ImageUtils;
import io.cynoto.viewbuilder.BaseModule;
import io.cynoto.viewbuilder.Dataitem;
import io.cynoto.viewbuilder.ModuleTaskPack;

import java.util.List;

public class ViewPageAdapter extends PagerAdapter {

	private BaseActivity mActivity;
	private List<Dataitem> mDatas;
	private BaseModule mModule;
	private boolean isGm;

	public ViewPageAdapter(BaseActivity activity, List<Dataitem> datas,
			BaseModule module, boolean isGm) {
		mActivity = activity;
		mDatas = datas;
		mModule = module;
		this.isGm = isGm;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells ViewPager that every page has changed, so it destroys and re-creates
		// them all when notified of a data change.
		return POSITION_NONE;
	}

	@Override
	public float getPageWidth(int position) {
		// ModuleTaskPack pages take the width fraction given by ModuleTaskPack.pageValue. Every
		// other module gets the default width from PagerAdapter.
		if (mModule instanceof ModuleTaskPack) {
			return ModuleTaskPack.pageValue;
		}
		return super.getPageWidth(position);
	}

	public int getCount() {
		return mDatas.size();
	};

	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view it creates, so the page key is the view itself and an
		// identity check is enough.
		return view == object;
	};

	public void startUpdate(View container) {

	}

	public Object instantiateItem(View container, int position) {
		// The page is added to the container before its image loads, so the pager always gets a
		// page for the position.
		final ImageView imgView = new ImageView(mActivity);// 创建一个ImageView对象
		// 设置布局
		ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
		layoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
		imgView.setLayoutParams(layoutParams);
		((ViewPager) container).addView(imgView);// 把ImageView对象增加进容器
		imgView.setBackgroundResource(R.drawable.loading);
		// A position past the end of the list still gets a page, but with only the loading
		// background and no image, tag or click handler.
		if (mDatas.size() > 0 && position < mDatas.size()) {
			String imgUrl = mDatas.get(position).getIcon();
			ImageUtils.displayImage(imgUrl, imgView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// Center-crop is set only after a load completes for a non-empty URI,
							// so the placeholder keeps its default scaling.
							if (!TextUtils.isEmpty(imageUri)) {
								((ImageView) view)
										.setScaleType(ImageView.ScaleType.CENTER_CROP);
							}
						}						
					});
			Dataitem dataItem = mDatas.get(position);
			imgView.setTag("首页-" + mModule.MODULE_NAME + "." + dataItem.getTitle());
			// For GM pages the action is flagged before the module adds its click listener, so the
			// flag is already set when the page is clicked.
			if (isGm) {
				ItemAction action = dataItem.getItemAction();
				if (action != null) {
					action.setFromGMNews(true);
				}
			}
			mModule.addClickListener(imgView, dataItem);
		}
		return imgView;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page key is the view itself, so it can be removed from the container directly.
		container.removeView((View) object);// 移除容器里的指定位置上的View对象
	}

	public void finishUpdate(View container) {

	}

	public Parcelable saveState() {
		// Returning null means the pager keeps no adapter state; restoreState likewise does
		// nothing.
		return null;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {

	}

}
