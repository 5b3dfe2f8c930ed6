/*
 * Shows a pull-to-refresh grid of either notices or articles, picked by the "type" extra: "2"
 * selects the notice endpoint and FactoryNoticeAdapter, and any other value, null included,
 * selects the article endpoint and FactoryNewsAdapter. onCreate wires the views and schedules an
 * automatic refresh. Each refresh empties the shared mList, and initData then fetches, parses and
 * appends items to that same list. The adapter is created lazily on the first success and only
 * notified after that. Tapping a row opens FactoryNewsDetailsActivity with the item's id, and
 * load-more is never used to fetch further pages.
 */
package io.cynoto.ui.activity.factory;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.commonpulltorefresh.PtrClassicFrameLayout;
import com.chanven.commonpulltorefresh.PtrDefaultHandler;
import com.chanven.commonpulltorefresh.PtrFrameLayout;
import com.chanven.commonpulltorefresh.loadmore.GridViewWithHeaderAndFooter;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.factory.FactoryArticleList;
import io.cynoto.bean.factory.FactoryIndex;
import io.cynoto.bean.factory.FactoryIndexBase;
import io.cynoto.global.Global;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FactoryNewsActivity extends BaseActivity implements View.OnClickListener {
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	private GridViewWithHeaderAndFooter mGridView;
	private BaseAdapter mAdapter;
	/**
	 * Both adapters keep this same list reference, so clearing or appending here changes what the
	 * grid shows once notifyDataSetChanged runs.
	 */
	private List<FactoryIndexBase> mList = new ArrayList<FactoryIndexBase>();
	/**
	 * Only the exact string "2" takes the notice branch in onCreate and initData.
	 */
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_common);
		View back = findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);
		
		type = getIntent().getStringExtra("type");
		
		if("2".equals(type)) {
			((TextView)findViewById(R.id.header_title)).setText("公告列表");
		} else {
			((TextView)findViewById(R.id.header_title)).setText("文章活动");
		} 
		
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.test_grid_view_frame);
		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.lv_factory);
		
		// Posting with a delay makes autoRefresh run after onCreate returns, so the PtrHandler
		// registered below is already in place when the refresh starts.
		ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
            	ptrClassicFrameLayout.autoRefresh(true);
            }
        }, 50);
        
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	// initData only appends, so without this clear every refresh would duplicate the
            	// rows; notifying right away keeps the adapter in step with the emptied list.
            	mList.clear();
            	if (mAdapter != null) {
            		mAdapter.notifyDataSetChanged();
            	}
            	initData();
            }
        });
        
		ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			@Override
			public void loadMore() {
				// Ends load-more at once without requesting anything, since the whole list arrives
				// in one request.
				ptrClassicFrameLayout.loadMoreComplete(true);
			}
		});
	}

	/**
	 * Fetches the list for the current type and appends the parsed items to mList. A null or
	 * failed result ends the refresh, and a failed one also shows the error message.
	 */
	private void initData() {
		// The two branches differ only in endpoint, parsed model class and adapter type; their
		// callbacks handle results the same way.
		if("2".equals(type)) {
			ApiGlobal.executeApiForUI(ApiType.TYPE_GET_FACTORY_GONGGAO_LIST, null, new UICallback<JSONObject>() {
				@Override
				public void call(CallResult<JSONObject> result) {
					if (result != null) {
						if (result.isSuccess()) {

							FactoryIndex factoryIndex = Builder.DEFAULT.getDefaultInstance().fromJson(result.getObj().toString(), new TypeToken<FactoryIndex>(){}.getType());
							
							List<FactoryIndexBase> articleList = factoryIndex.getArticle();
							
							mList.addAll(articleList);
							
							// The first success creates the adapter bound to mList; later
							// refreshes only notify it, because it already holds the same list.
							if(mAdapter == null) {
								mAdapter = new FactoryNoticeAdapter(mList);
								mGridView.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
							
							ptrClassicFrameLayout.refreshComplete();
							// Load-more is switched off after every successful load, so only
							// pull-to-refresh fetches again.
							ptrClassicFrameLayout.setLoadMoreEnable(false);
						} else {
							// On failure the error text is shown and the refresh is still ended so
							// the user can pull again; a null result at 124 ends it without a
							// message.
							sendDefineMsg(getResources().getText(R.string.appinfo_ui_error));
							ptrClassicFrameLayout.refreshComplete();
						}
					} else {
						ptrClassicFrameLayout.refreshComplete();
					}
				}
			});
		} else {
			ApiGlobal.executeApiForUI(ApiType.TYPE_GET_FACTORY_ARTICLE_LIST, null, new UICallback<JSONObject>() {
				@Override
				public void call(CallResult<JSONObject> result) {
					if (result != null) {
						if (result.isSuccess()) {

							FactoryArticleList factoryArticleList = Builder.DEFAULT.getDefaultInstance().fromJson(result.getObj().toString(), new TypeToken<FactoryArticleList>(){}.getType());
							
							List<FactoryIndexBase> article = factoryArticleList.getArticle();
							
							mList.addAll(article);
							
							if(mAdapter == null) {
								mAdapter = new FactoryNewsAdapter(mList);
								mGridView.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
							
							ptrClassicFrameLayout.refreshComplete();
							ptrClassicFrameLayout.setLoadMoreEnable(false);
						} else {
							sendDefineMsg(getResources().getText(R.string.appinfo_ui_error));
							ptrClassicFrameLayout.refreshComplete();
						}
					} else {
						ptrClassicFrameLayout.refreshComplete();
					}
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rows show title and date only. getItem returns null and getItemId returns 0, so rows are
	 * read from newsList by position and nothing should rely on those two methods.
	 */
	class FactoryNoticeAdapter extends BaseAdapter{

		List<FactoryIndexBase> newsList;
		FactoryNoticeAdapter(List<FactoryIndexBase> newsList){
			this.newsList = newsList;
		}
		@Override
		public int getCount() {
			return newsList == null? 0:newsList.size();
		}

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
			ViewHolder holder;
			View view;
			if(null == convertView){
				// A new row is inflated only when there is no recycled view; the holder stored as
				// the tag lets recycled rows skip findViewById.
				view = View.inflate(Global.getBaseContext(), R.layout.list_factory_notice, null);
				holder = new ViewHolder();
				holder.item_factory_notice_title = (TextView)view.findViewById(R.id.item_factory_notice_title);
				holder.item_factory_notice_time = (TextView)view.findViewById(R.id.item_factory_notice_time);
				holder.main = (RelativeLayout)view.findViewById(R.id.main);
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (ViewHolder)view.getTag();
			}
			final FactoryIndexBase base = newsList.get(position);
			// The listener is set again on every bind because a recycled row must open the item
			// now at this position, not the one it showed before.
			holder.main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FactoryNewsActivity.this,FactoryNewsDetailsActivity.class);
					intent.putExtra("id", base.getId());
					startActivity(intent);
				}
			});
			holder.item_factory_notice_title.setText(base.getName());
			holder.item_factory_notice_time.setText(base.getDate());
			return view;
		}

	}
	
	/**
	 * Both adapters share this holder, and each fills only its own fields: notice rows leave the
	 * image and article fields null, and article rows leave the notice fields null. This is sound
	 * because one grid uses one adapter.
	 */
	static class ViewHolder {
		ImageView newsImage;
		TextView articleTitle,articleTime,articleHot;
		TextView item_factory_notice_time,item_factory_notice_title;
		RelativeLayout main;
	}
	
	/**
	 * Rows show a thumbnail, title, date and hit count; getItem and getItemId behave as in the
	 * notice adapter.
	 */
	class FactoryNewsAdapter extends BaseAdapter{

		List<FactoryIndexBase> newsList;
		FactoryNewsAdapter(List<FactoryIndexBase> newsList){
			this.newsList = newsList;
		}
		@Override
		public int getCount() {
			return newsList == null? 0:newsList.size();
		}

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
			ViewHolder holder;
			View view;
			if(null == convertView){
				view = View.inflate(Global.getBaseContext(), R.layout.list_factory_news, null);
				holder = new ViewHolder();
				holder.newsImage = (ImageView)view.findViewById(R.id.item_news_image);
				holder.articleTitle = (TextView)view.findViewById(R.id.item_factory_article_title);
				holder.articleTime = (TextView)view.findViewById(R.id.item_factory_article_time);
				holder.articleHot = (TextView)view.findViewById(R.id.item_factory_article_hot);
				holder.main = (RelativeLayout)view.findViewById(R.id.main);
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (ViewHolder)view.getTag();
			}
			final FactoryIndexBase base = newsList.get(position);
			// The image is switched to FIT_XY scaling only when a load finishes with a non-empty
			// URI.
			ImageUtils.displayImage(base.getThumbHttp(), holder.newsImage, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					if(!TextUtils.isEmpty(imageUri)){
						((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
			});
			holder.main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FactoryNewsActivity.this,FactoryNewsDetailsActivity.class);
					intent.putExtra("id", base.getId());
					startActivity(intent);
				}
			});
			holder.articleTitle.setText(base.getName());
			holder.articleTime.setText(base.getDate());
			// For example, 12 hits shows as "人气： 12".
			holder.articleHot.setText("人气： " + base.getHits());
			return view;
		}

	}

}
