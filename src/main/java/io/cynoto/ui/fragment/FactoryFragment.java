/*
 * Factory-affairs home tab: four entry tiles open the news, survey, repair and notice screens, and
 * the body shows a scrolling notice ticker, a latest-news list and a row of top articles. Data
 * loads only the first time the fragment is shown: onHiddenChanged calls refresh, which fetches
 * the factory index through ApiGlobal and, in the UI callback, parses it with Gson and fills all
 * three views. Tapping a ticker item, news row or top article opens FactoryNewsDetailsActivity
 * with that item's id.
 */
package io.cynoto.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.factory.FactoryIndex;
import io.cynoto.bean.factory.FactoryIndexBase;
import io.cynoto.constants.DataType;
import io.cynoto.global.Global;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.activity.factory.FactoryNewsActivity;
import io.cynoto.ui.activity.factory.FactoryNewsDetailsActivity;
import io.cynoto.ui.activity.factory.FactoryRepairActivity;
import io.cynoto.ui.activity.factory.FactorySurveyActivity;
import io.cynoto.ui.view.VerticalTextview;
import io.cynoto.ui.view.VerticalTextview.OnItemClickListener;
import io.cynoto.utils.ImageUtils;

import java.util.List;

import org.json.JSONObject;

public class FactoryFragment extends BaseHomeFragment implements OnClickListener {

    /**
     * This fragment uses its own overlay from layout_fragment_factory; the inherited loadingLayout
     * is never bound because onCreateView does not call super.
     */
    private FrameLayout loading_layout;
    /**
     * Stays true until the first visible onHiddenChanged triggers refresh; later shows keep the
     * loaded data.
     */
    private boolean isFirst_click = true;
    private ListView listLatestNews;
    private LinearLayout topNewsLayout;
    
    private VerticalTextview noticeTextView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // Replaces BaseHomeFragment's layout entirely; container is passed only for layout params,
        // with attachToRoot false so the fragment manager adds the view itself.
        View layout = inflater.inflate(R.layout.layout_fragment_factory, container, false);
        
        TextView title = (TextView)layout.findViewById(R.id.title_text);
        title.setText("厂务");
        
        // All four tiles share this fragment as their listener; onClick tells them apart by view
        // id.
        layout.findViewById(R.id.rl_factory_news).setOnClickListener(this);
        layout.findViewById(R.id.rl_factory_survey).setOnClickListener(this);
        layout.findViewById(R.id.rl_factory_repair).setOnClickListener(this);
        layout.findViewById(R.id.iv_factory_notice).setOnClickListener(this);
        
        listLatestNews = (ListView) layout.findViewById(R.id.list_latest_news);
        loading_layout = (FrameLayout) layout.findViewById(R.id.loading_layout);
        topNewsLayout = (LinearLayout) layout.findViewById(R.id.ll_factory_recommendation);
        
        noticeTextView = (VerticalTextview) layout.findViewById(R.id.factory_notice_content);
        noticeTextView.setText(14, 5, Color.BLACK);//控制内容文字的大小，行间距，颜色
        noticeTextView.setTextStillTime(5000);//静止时间，单位毫秒
        noticeTextView.setAnimTime(500, 2000);//动画时间
        
        return layout;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before the fragment is shown, since BaseFragment.onHiddenChanged calls
        // addActivityByName on it.
        this.mActivity = (CommonActivity) getActivity();

    }
    
    public void refresh(){
        // The overlay stays up until the callback runs, whatever the result.
        loading_layout.setVisibility(View.VISIBLE);
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_FACTORY_INDEX, null, new UICallback<JSONObject>() {
            @Override
            public void call(CallResult<JSONObject> result) {
                loading_layout.setVisibility(View.GONE);
                // A null result shows a generic error toast; a non-null result that is not
                // successful leaves the screen unchanged apart from hiding the overlay.
                if (result == null) {
                    Toast.makeText(Global.getBaseContext(), R.string.appinfo_ui_error, Toast.LENGTH_SHORT).show();
                } else if (result.isSuccess()) {
                	Gson gson = Builder.DEFAULT.getDefaultInstance();
                	// The JSON object is turned back into a string and mapped onto FactoryIndex,
                	// whose three lists feed the ticker, the news list and the top-article row.
                	FactoryIndex factoryIndex = gson.fromJson(result.getObj().toString(), new TypeToken<FactoryIndex>() {}.getType()); 
                    
	                	// Final so the click listener below can index into the same list; position
	                	// n opens the notice at index n.
	                	final List<FactoryIndexBase> noticeList = factoryIndex.getGonggaoContents();
	                	noticeTextView.setTextList(noticeList);
	                    noticeTextView.startAutoScroll();
	                    noticeTextView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(int position) {
								Intent intent = new Intent(getActivity(), FactoryNewsDetailsActivity.class);
								intent.putExtra("id", noticeList.get(position).getId());
								startActivity(intent);
							}
						});
                
                
            		// The height fix must follow setAdapter, because it reads row views from the
            		// adapter just attached.
            		FactoryFragment.FactoryNewsAdapter adapter = new FactoryNewsAdapter(factoryIndex.getNewArticleContents());
            		listLatestNews.setAdapter(adapter);
            		setListViewHeightBasedOnChildren(listLatestNews);
            		
                    // Cleared first so a repeated refresh replaces the top articles instead of
                    // appending duplicates.
                    topNewsLayout.removeAllViews();
                    List<FactoryIndexBase> topNewsList = factoryIndex.getTopArticleContents();
                    for (int i = 0; i < topNewsList.size(); i++) {
                    	// Each article gets its own inflated row, thumbnail, title and click
                    	// handler.
                    	View view = View.inflate(Global.getBaseContext(), R.layout.list_factory_top_news, null);
                    	ImageView imageView = (ImageView) view.findViewById(R.id.item_top_news_image);
                    	TextView title = (TextView) view.findViewById(R.id.item_top_news_text);
                        ImageUtils.displayImage(topNewsList.get(i).getThumbHttp(),
                                imageView, new SimpleImageLoadingListener() {

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        // The image is stretched with FIT_XY only after a load
                                        // that reports a non-empty URI.
                                        if (!TextUtils.isEmpty(imageUri)) {
                                            ((ImageView) view).setScaleType(ScaleType.FIT_XY);
                                        }
                                    }
                                });
                        
                        // Captured as final on each iteration so each row's click opens its own
                        // article id.
                        final FactoryIndexBase base = topNewsList.get(i);
                        title.setText(topNewsList.get(i).getName());
                        view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), FactoryNewsDetailsActivity.class);
								intent.putExtra("id", base.getId());
								startActivity(intent);
							}
						});
                        topNewsLayout.addView(view);
                    }
                }
            }
        });
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Data loads only the first time the tab is shown, while every show also checks
        // HomeActivity.mFactoryRadio.
        if (!hidden && isFirst_click) {
            refresh();
            isFirst_click = false;
        }
        if(!hidden){
            HomeActivity.mFactoryRadio.setChecked(true);
        }
    }

    @Override
    protected DataType getDataType() {
        // Returns null; nothing in this class reads the data type.
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_factory_news:
            Intent intent = new Intent(getActivity(), FactoryNewsActivity.class);
            // The news and notice tiles open the same FactoryNewsActivity and are told apart by
            // the "type" extra: "1" here, "2" for the notice tile.
            intent.putExtra("type", "1");
            startActivity(intent);
            break;
        case R.id.rl_factory_survey:
            Intent surveyIntent = new Intent(getActivity(), FactorySurveyActivity.class);
            startActivity(surveyIntent);
            break;
        case R.id.rl_factory_repair:
            startActivity(new Intent(getActivity(), FactoryRepairActivity.class));
            break;
        case R.id.iv_factory_notice:
        	 Intent noticeIntent = new Intent(getActivity(), FactoryNewsActivity.class);
        	 noticeIntent.putExtra("type", "2");
             startActivity(noticeIntent);
        	break;
        default:
            break;
        }
    }

    /**
     * Sets the ListView's height to the sum of every row's measured height plus the dividers
     * between rows, so all rows are laid out at full size instead of scrolling inside the list.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            // Passing null as convertView inflates a fresh row for each position; measure(0, 0)
            // uses UNSPECIFIED specs, so each row reports its natural size.
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // Dividers sit only between rows: 3 rows of 100 px with 2 px dividers give 300 + 2 × 2 =
        // 304; with no rows, Math.max keeps the divider term at 0 instead of going negative.
        params.height = totalHeight+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));  
        listView.setLayoutParams(params);  
    } 
    
    /**
     * Adapter for the latest-news list, backed by the list passed to the constructor; rows bind
     * directly from newsList, so getItem and getItemId just return null and 0.
     */
    class FactoryNewsAdapter extends BaseAdapter {
    	
    	List<FactoryIndexBase> newsList;
    	
    	FactoryNewsAdapter(List<FactoryIndexBase> list){
    		this.newsList = list;
    	}

        @Override
        public int getCount() {
            // A null list counts as empty, giving 0 rows.
            return this.newsList == null ? 0 : this.newsList.size();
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
        public View getView(final int position, View convertView,
                ViewGroup parent) {
        	View view;
            ViewHolder holder;
            // View-holder reuse: a new row is inflated once and its child views are cached in the
            // tag; recycled rows fetch the cached holder instead of calling findViewById again.
            if (convertView == null) {
            	view = View.inflate(Global.getBaseContext(), R.layout.list_factory_news, null);
                holder = new ViewHolder();
                holder.newsImage = (ImageView) view.findViewById(R.id.item_news_image);
                holder.articleTitle = (TextView) view.findViewById(R.id.item_factory_article_title);
                holder.articleTime = (TextView) view.findViewById(R.id.item_factory_article_time);
                holder.articleHot = (TextView) view.findViewById(R.id.item_factory_article_hot);
                holder.main = (RelativeLayout) view.findViewById(R.id.main);
                view.setTag(holder);
            } else {
            	view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Final so the click handler opens this position's article; the listener is reset on
            // every bind, so a recycled row never keeps a previous item's target.
            final FactoryIndexBase base = newsList.get(position);
            ImageUtils.displayImage(base.getThumbHttp(),
                    holder.newsImage, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if (!TextUtils.isEmpty(imageUri)) {
                                ((ImageView) view).setScaleType(ScaleType.FIT_XY);
                            }
                        }
                    });
            holder.articleTitle.setText(base.getName());
            holder.articleTime.setText(base.getDate());
            // Shows the hit count after the popularity label, e.g. "人气： 42".
            holder.articleHot.setText("人气： "+base.getHits());
            holder.main.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FactoryNewsDetailsActivity.class);
                    intent.putExtra("id", base.getId());
                    startActivity(intent);
                }
            });
            return view;
        }

    }

    /**
     * Static so it holds no reference to the fragment; there is one instance per inflated row,
     * stored as that row's tag.
     */
    static class ViewHolder {
        RelativeLayout main;
        ImageView newsImage;
        TextView articleTitle;
        TextView articleTime;
        TextView articleHot;
    }
   
}
