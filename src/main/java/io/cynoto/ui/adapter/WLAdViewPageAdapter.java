/*
 * Shows a swipeable strip of advertisement images in a ViewPager, with one shared adapter instance
 * across callers. cacheAdvertiseInfo must run first: it keeps the activity weakly, parses the JSON
 * "subitems" array into IndexTask objects and triggers a rebuild. Pages come only from the first
 * parsed task's data items. Each page shows a bundled placeholder until its remote icon loads. A
 * tap may report the click to the server, then opens either a web page or an activity named in the
 * item's action.
 */
package io.cynoto.ui.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.bean.IndexTask;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.third.gson.Builder;
import io.cynoto.third.viewbuilder.click.ActionType;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.utils.BitmapUtil;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.JSONUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WLAdViewPageAdapter extends PagerAdapter {

	private List<IndexTask> mWlanAds = new ArrayList<IndexTask>();

	// weak, so the static instance does not keep a destroyed activity
	private WeakReference<CommonActivity> mActivityRef;
	private static WLAdViewPageAdapter mSingletonInstance = null;

	private WLAdViewPageAdapter() {

	}

	/**
	 * Creates the instance lazily on the first call and returns the same object afterwards, so ad
	 * data cached by one caller is seen by every pager using it.
	 */
	public static WLAdViewPageAdapter getSingletonInstance() {
		if(mSingletonInstance != null) {
			return mSingletonInstance;
		} else {
			mSingletonInstance = new WLAdViewPageAdapter();
			return mSingletonInstance;
		}
	}

	/**
	 * Replaces the whole ad list. If parsing throws, the error is logged and the previous list
	 * stays, but the activity reference has already been replaced.
	 */
	public void cacheAdvertiseInfo(JSONObject viewPagerAdInfos, CommonActivity activity) {
		mActivityRef = new WeakReference<CommonActivity>(activity);

		try {
			JSONArray jsonSubItemsArray = JSONUtils.getJSONArray(viewPagerAdInfos, "subitems");
			Gson gson = Builder.DEFAULT.getDefaultInstance();
			// The TypeToken carries the generic element type that erasure would otherwise lose, so
			// Gson builds IndexTask objects rather than maps.
			mWlanAds = gson.fromJson(jsonSubItemsArray.toString(), new TypeToken<List<IndexTask>>(){}.getType());

			this.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e("WLAdViewPageAdapter", "cacheAdvertiseInfo, exception: ", e);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for every page tells the ViewPager that no existing page keeps
		// its place. After notifyDataSetChanged, all pages are therefore destroyed and rebuilt
		// from the new list instead of reused.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		if(mWlanAds.size() != 0) {
			// Only the first task counts. For example, subitems holding two tasks with 4 and 2
			// data items gives 4 pages.
			return mWlanAds.get(0).getDataitems().size();
		} else {
			return 0;
		}
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public Object instantiateItem(View container, int position) {
		Log.e("WLAdViewPageAdapter", "instantiateItem, position: "+ position);

		// The reference is set only in cacheAdvertiseInfo, so that call has to happen before the
		// pager asks for pages.
		final CommonActivity mActivity = mActivityRef.get();
		ImageView imgView = new ImageView(mActivity);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);

		String pkgName = mActivity.getPackageName();
		// The drawable is looked up by name at run time and shown at once. The page is thus not
		// blank while the icon loads, and it stays that way when there is no item for this
		// position.
		int resId = mActivity.getResources().getIdentifier("wlan_default_ad_picture", "drawable", pkgName);
		Bitmap bm = BitmapUtil.Resource2Bitmap(mActivity, resId);
		imgView.setImageBitmap(bm);

		if(mWlanAds.size() > 0) {
			// If the position is past the item list, the page keeps only the placeholder and gets
			// no click handler.
			if(position < mWlanAds.get(0).getDataitems().size()) {
				String imgUrl = mWlanAds.get(0).getDataitems().get(position).getIcon();
				// The loader swaps the placeholder for the downloaded icon; the listener only
				// logs.
				ImageUtils.displayImage(imgUrl, imgView, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Log.e("WLAdViewPageAdapter", "onLoadingComplete, arg0: "+ imageUri);
					}
				});

				imgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item is read again from the list at tap time, so it reflects
						// whatever list is cached at that moment.
						IndexTask.Dataitems dataItem = mWlanAds.get(0).getDataitems().get(position);
						// The click report is sent only for items with a resource id, and it is
						// sent before any navigation.
						if(!TextUtils.isEmpty(dataItem.getResId())) {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("id", dataItem.getId());
							params.put("res_id", dataItem.getResId());
							ApiGlobal.executeSilentApi(ApiType.TYPE_GET_AD_CLICK, params);
						}
						if(dataItem.getItemAction().getType() != null) {
							if(dataItem.getItemAction().getType().getValue().equals(ActionType.WEBVIEW.getValue())) {
								Intent intent = new Intent(mActivity, WebviewActivity.class);
								intent.putExtra("url", dataItem.getItemAction().getUri());
								mActivity.startActivity(intent);
							} else if(dataItem.getItemAction().getType().getValue().equals(ActionType.ACTIVITY.getValue())) {
								try {
									// the id value follows the first three characters of the params string
									String param = dataItem.getItemAction().getParams();
									String  idStr = null;
									if(param != null && param.length() > 3) {
										// For example, params "xyz15" gives "15". Params of three
										// characters or fewer leave idStr null, which is still put
										// as the extra.
										idStr = param.substring(3, param.length());
									}
									// The action URI is used as a fully qualified class name. If
									// no such class exists, the stack trace is printed and nothing
									// is launched.
									Class activity = Class.forName(dataItem.getItemAction().getUri());
									Intent activityIntent = new Intent(mActivity, activity);
									activityIntent.putExtra("id", idStr);
									mActivity.startActivity(activityIntent);
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
			}
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		imgView.setLayoutParams(layoutParams);

		((ViewPager)container).addView(imgView);

		// The view itself is the page key, which isViewFromObject compares by identity and
		// destroyItem removes directly.
		return imgView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		ViewPager viewPager = (ViewPager)container;
		viewPager.removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	@Override
	public Parcelable saveState() {

		// No state is saved, so after a restore the pages are rebuilt from the cached list.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

}
