/*
 * Shows the user's repair requests as a pull-to-refresh grid, fetched from the repair-list API and
 * rebuilt on each refresh. onCreate and onRestart both register the same refresh handler and
 * trigger an automatic refresh 50 ms later, so the list reloads on first open and whenever the
 * user comes back, for example after filing a request or viewing one. Each refresh empties the
 * shared list and calls initData. Its callback appends the parsed RepairBase entries, then
 * attaches FactoryRepairAdapter once or notifies it. Tapping an entry opens HitchDeatilActivity
 * with its id; the add button opens WriteRepairListActivity.
 */
package io.cynoto.ui.activity.factory;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chanven.commonpulltorefresh.PtrClassicFrameLayout;
import com.chanven.commonpulltorefresh.PtrDefaultHandler;
import com.chanven.commonpulltorefresh.PtrFrameLayout;
import com.chanven.commonpulltorefresh.loadmore.GridViewWithHeaderAndFooter;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.factory.Repair;
import io.cynoto.bean.factory.RepairBase;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: FactoryRepairActivity
 * @Description: 我的报修界面
 */
public class FactoryRepairActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Pull-to-refresh container; every fetch must end with refreshComplete or its header keeps
	 * spinning.
	 */
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	private GridViewWithHeaderAndFooter mGridView;
	private FactoryRepairAdapter mAdapter;
	/**
	 * Backing list shared by reference with FactoryRepairAdapter, so clearing or appending here is
	 * what the grid shows after notifyDataSetChanged.
	 */
	private List<RepairBase> list = new ArrayList<RepairBase>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_common);
		TextView header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText("我的报修");
		findViewById(R.id.title_back_btn).setOnClickListener(this);
		// The add button and its title are made visible here; the shared layout
		// activity_factory_common is also used by FactorySurveyActivity, which leaves them
		// untouched.
		findViewById(R.id.rl_add_affair).setOnClickListener(this);
		findViewById(R.id.rl_add_affair).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_add_affair_title).setVisibility(View.VISIBLE);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.test_grid_view_frame);
		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.lv_factory);
		mGridView.setOnItemClickListener(this);
		// The refresh is posted 50 ms later instead of run now; by the time the Runnable fires,
		// onCreate has returned and the handler set just below is in place.
		ptrClassicFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrClassicFrameLayout.autoRefresh(true);
			}
		}, 50);
		ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Clearing first and notifying empties the grid while loading and keeps results
				// from stacking on repeated refreshes; on the first refresh mAdapter is still
				// null, so there is nothing to notify.
				list.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				initData();
			}
		});
		// Load-more only reports completion at once, and a successful fetch disables it, since
		// initData sends no paging parameters.
		ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			@Override
			public void loadMore() {
				ptrClassicFrameLayout.loadMoreComplete(true);
			}
		});

	}

	/**
	 * Re-arms the same refresh and load-more handlers and forces another automatic refresh, so
	 * returning from WriteRepairListActivity or HitchDeatilActivity reloads the data.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		ptrClassicFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrClassicFrameLayout.autoRefresh(true);
			}
		}, 50);
		ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				list.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				initData();
			}
		});
		
		ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			@Override
			public void loadMore() {
				ptrClassicFrameLayout.loadMoreComplete(true);
			}
		});
	}

	/**
	 * Requests the repair list with null parameters and appends it to list; callers must clear
	 * list first, as onRefreshBegin does, or entries repeat.
	 */
	private void initData() {
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_FACTORY_REPAIR_LIST, null,
				new UICallback<JSONObject>() {
					@Override
					public void call(CallResult<JSONObject> callResult) {
						if (callResult != null) {
							if (callResult.isSuccess()) {
								// The JSON object is turned back into text and parsed with the
								// shared Gson instance into Repair, whose repair list is then
								// taken.
								Repair fromJson = Builder.DEFAULT
										.getDefaultInstance().fromJson(
												callResult.getObj().toString(),
												new TypeToken<Repair>() {
												}.getType());
								List<RepairBase> repairList = fromJson
										.getRepairList();
								list.addAll(repairList);
								// The first successful load creates and attaches the adapter;
								// later loads only notify, because the adapter already holds this
								// same list object.
								if (mAdapter == null) {
									mAdapter = new FactoryRepairAdapter(list);
									mGridView.setAdapter(mAdapter);
								} else {
									mAdapter.notifyDataSetChanged();
								}
								ptrClassicFrameLayout.refreshComplete();
								ptrClassicFrameLayout.setLoadMoreEnable(false);
							} else {
								// A failed call shows the server's error message; a null result
								// only stops the refresh, with no message.
								ptrClassicFrameLayout.refreshComplete();
								sendDefineMsg(callResult.getErrorMsg());
							}
						} else {
							ptrClassicFrameLayout.refreshComplete();
						}
					}
				});
	}

	/**
	 * position indexes list directly; the id is sent under the key "repair_id", which
	 * HitchDeatilActivity reads with getIntExtra (default 0).
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RepairBase repairBase=list.get(position);
		Intent intent=new Intent(this, HitchDeatilActivity.class);
		intent.putExtra("repair_id", repairBase.getId());
		startActivity(intent);
	}

	/**
	 * Renders each RepairBase as a card: photo or placeholder, type, description, date and a
	 * colored status badge.
	 */
	class FactoryRepairAdapter extends BaseAdapter {
		List<RepairBase> list = null;

		FactoryRepairAdapter(List<RepairBase> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		/**
		 * getItem and getItemId return fixed placeholders; onItemClick looks entries up in list by
		 * position instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder viewHolder = null;
			// A new row is inflated and its child views are cached in a ViewHolder stored as the
			// tag; recycled rows reuse that holder.
			if (convertView == null) {
				view = View.inflate(FactoryRepairActivity.this,
						R.layout.list_factory_repair, null);
				viewHolder = new ViewHolder();
				viewHolder.item_repair_image = (ImageView) view
						.findViewById(R.id.item_repair_image);
				viewHolder.item_factory_repair_title = (TextView) view
						.findViewById(R.id.item_factory_repair_title);
				viewHolder.item_factory_repair_info = (TextView) view
						.findViewById(R.id.item_factory_repair_info);
				viewHolder.item_factory_article_time = (TextView) view
						.findViewById(R.id.item_factory_article_time);
				viewHolder.item_factory_repair_type = (TextView) view
						.findViewById(R.id.item_factory_repair_type);
				viewHolder.tv_image_info = (TextView) view
						.findViewById(R.id.tv_image_info);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			RepairBase repairBase = list.get(position);
			 L.s("base.getPhoto():" +
			 repairBase.getPhoto());
			// Without a photo, any pending load on this recycled ImageView is cancelled so an
			// earlier row's image cannot land here later. A solid color is then shown with the
			// type name over it.
			if(TextUtils.isEmpty(repairBase.getPhoto())){
			    ImageLoader.getInstance().cancelDisplayTask(viewHolder.item_repair_image);
			    viewHolder.item_repair_image.setImageResource(R.color.nine);
			    viewHolder.tv_image_info.setText(repairBase.getTypeCn());
			}else{
			    // With a photo the overlay text is cleared; once loading completes with a
			    // non-empty URI the image is stretched to fill the view (FIT_XY).
			    ImageUtils.displayImage(repairBase.getPhoto(),
	                        viewHolder.item_repair_image, new SimpleImageLoadingListener() {
	                            @Override
	                            public void onLoadingComplete(String imageUri, View view,
	                                    Bitmap loadedImage) {
	                                super.onLoadingComplete(imageUri, view, loadedImage);
	                                if (!TextUtils.isEmpty(imageUri)) {
	                                    ((ImageView) view)
	                                            .setScaleType(ImageView.ScaleType.FIT_XY);
	                                }
	                            }
	                        }); 
	            viewHolder.tv_image_info.setText("");
			}
			viewHolder.item_factory_repair_title.setText(repairBase.getTypeCn());
			viewHolder.item_factory_repair_info.setText(repairBase.getDescription());
			viewHolder.item_factory_article_time.setText(repairBase.getDate());
			// setBackgroundResource can replace a view's padding with the drawable's own, so the
			// current padding is saved here and put back after the badge background changes.
			int paddingLeft = viewHolder.item_factory_repair_type.getPaddingLeft();
			int paddingRight = viewHolder.item_factory_repair_type.getPaddingRight();
			int paddingTop = viewHolder.item_factory_repair_type.getPaddingTop();
			int paddingBottom = viewHolder.item_factory_repair_type.getPaddingBottom();
			// Status code 6 gets the blue badge with title_bartint text; every other code gets the
			// red badge. Either way the label is getStatusCn.
			if(repairBase.getStatus()==6){
				viewHolder.item_factory_repair_type.setBackgroundResource(R.drawable.bg_factory_repair_type_blue);
				viewHolder.item_factory_repair_type.setText(repairBase.getStatusCn());
				viewHolder.item_factory_repair_type.setTextColor(getResources().getColor(R.color.title_bartint));
			}else{
				viewHolder.item_factory_repair_type.setBackgroundResource(R.drawable.bg_factory_repair_type_red);
				viewHolder.item_factory_repair_type.setText(repairBase.getStatusCn());
				viewHolder.item_factory_repair_type.setTextColor(getResources().getColor(R.color.factory_repair_red));
			}
			viewHolder.item_factory_repair_type.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			return view;
		}
	}

	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	static class ViewHolder {
		ImageView item_repair_image;
		TextView item_factory_repair_title;
		TextView item_factory_repair_info;
		TextView item_factory_article_time;
		TextView item_factory_repair_type;
		TextView tv_image_info;
	}

	/**
	 * Back finishes the screen; the add button opens WriteRepairListActivity, and the refresh in
	 * onRestart picks up the new request on return.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.rl_add_affair:
			startActivity(new Intent(
					FactoryRepairActivity.this,WriteRepairListActivity.class));
			break;
		}
	}
}
