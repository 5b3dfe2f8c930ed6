/*
 * Builds the video recommendation page: a banner carousel followed by one grid section per module,
 * filled from the recommendation loader. onActivityCreated stores the context and fragment
 * manager, then calls initView. initView clears the page, draws any cached data and registers a
 * pull-to-refresh listener that calls refreshData. refreshData redraws the cache and asks the
 * loader for fresh data, which goes to initData. initData rebuilds the whole container and stops
 * the refresh spinner.
 */
package io.cynoto.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.view.ImageCycleView;
import io.cynoto.ui.view.pulltorefresh.PullRefreshLayout;
import io.cynoto.ui.view.pulltorefresh.SmartisanDrawable;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecommendationFragment extends Fragment implements View.OnClickListener,PullRefreshLayout.OnRefreshListener{
    
	public LinearLayout container;
    public Context mContext;
    public PullRefreshLayout mPullLayout;
    private boolean isCachedLoaded = false;
    public FragmentManager fm;
    
    /**
     * Routes banner taps: a short element_id opens a web page and any other id opens the player.
     * The listener also loads each banner image.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener=new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(VideoBesTVCategory.Module1 info, int position, View imageView) {
            String imgUrl;
            Intent intent;
             // For example, element_id "12" opens its element_url in WebviewActivity, while
             // "10045" starts the player with that id as vid.
             if (!Utils.isNull(info.element_id) && info.element_id.length() < 3) {
                //element_id 较短时打开网页
                  intent = new Intent(mContext, WebviewActivity.class);
                  intent.putExtra("url", info.element_url);
                  startActivity(intent);
                 return;
             } else {
                 // The icon is preferred as the image extra, with images.img4 as the fallback.
                 if (!Utils.isNull(info.icon)) {
                     imgUrl = info.icon;
                 } else {
                     imgUrl = info.images.img4;
                 }
                 intent = new Intent(mContext, BesTVPlayActivity.class);
                 intent.putExtra("vid", info.element_id);
                 intent.putExtra("attr", info.type);
                 intent.putExtra("imgurl", imgUrl);
                 startActivity(intent);
             }
        }
        
        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Empty URLs are skipped; a loaded image is scaled with FIT_CENTER.
            if (!TextUtils.isEmpty(imageURL)) {
				ImageUtils.displayImage(imageURL, imageView, new SimpleImageLoadingListener() {
					@Override
               public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
                   if (!TextUtils.isEmpty(imageUri)) {
                        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
                   }
					}
               });
            }
        }
	 };
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_fragment_index, container, false);
        // The this prefix is needed because the container parameter shadows the field.
        this.container = (LinearLayout) view.findViewById(R.id.index_container);
        mPullLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        view.findViewById(R.id.index_top_title).setVisibility(View.GONE);
        view.findViewById(R.id.bottom_split).setVisibility(View.VISIBLE);
		return view;
	}
	
	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext and fm must be set before initView, since initData inflates views with mContext
        // and passes fm to each module grid.
        mContext = getActivity();
        fm = getActivity().getSupportFragmentManager();
        initView();
    }
	
	@Override
    public void onClick(View view) {

    }
	
	@SuppressWarnings("deprecation")
    public void initView() {
        // Clears views left from an earlier pass before cached data is drawn.
        container.removeAllViews();
        loadCache();
        // Pull gestures reach refreshData through this anonymous listener.
        mPullLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mPullLayout.setColorSchemeColors(Color.GRAY);
        SmartisanDrawable drawable = new SmartisanDrawable(mContext, mPullLayout);
        mPullLayout.setRefreshDrawable(drawable);
        mPullLayout.setBackgroundResource(R.color.default_background);
        mPullLayout.setRefreshing(true, true);
    }
	
	/**
	 * While isCachedLoaded is false, draws the loader's stored data if there is any; a null result
	 * leaves the page as it is.
	 */
	private void loadCache() {
        if (!isCachedLoaded) {
            VideoBesTVCategory.Data firstData = DataLoaderMgr.getVideoRecommendationModuleLoader().getData();

            if (firstData != null) {
                initData(firstData);
            }

        }
    }
	
	/**
	 * Shows cached data at once, then requests fresh data. The spinner is stopped by onError, by a
	 * null result, or by initData at its end.
	 */
	public void refreshData() {
        loadCache();
        mPullLayout.setRefreshing(true);
        DataLoaderMgr.getVideoRecommendationModuleLoader().refresh(new RefreshCallback<VideoBesTVCategory.Data>() {
            @Override
            public void onError() {
                mPullLayout.setRefreshing(false);
            }

            @Override
            public void call(VideoBesTVCategory.Data data) {
                if (data != null) {
                    initData(data);
                } else {
                    mPullLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        mPullLayout.setRefreshing(true, true);
    }
    
	/**
	 * Each call removes every child first, so drawing the cache and then fresh data replaces the
	 * page instead of stacking it.
	 */
	private void initData(VideoBesTVCategory.Data data) {
        container.removeAllViews();
        ArrayList<VideoBesTVCategory.Module1> datas = new ArrayList<VideoBesTVCategory.Module1>();
        List<VideoBesTVCategory.Module3>  modules = data.modules;

        //显示顶部广告
        View banner = View.inflate(mContext, R.layout.layout_video_banner, null);
        ImageCycleView ad_view = ((ImageCycleView) ((LinearLayout) banner).findViewById(R.id.ad_view));
        // A banner is kept only if it has an element_id, and that id either has three or more
        // characters or comes with a link. So "12" with an element_url is kept, "12" without one
        // is dropped, and "10045" is kept. This matches the click rule, so every kept banner has a
        // target.
        for (int i = 0; i < data.banners.size(); i++) {
			VideoBesTVCategory.Module1 b = data.banners.get(i);
             if (!Utils.isNull(b.element_id) && (b.element_id.length() >= 3 || !Utils.isNull(b.element_url))) {
                 datas.add(b);
            }
        }
        ad_view.setImageResources(datas, mAdCycleViewListener);
        // ad_view was inflated inside the banner layout; detaching it from that parent is required
        // because Android refuses to add a view that already has a parent.
        ViewGroup parent = (ViewGroup) ad_view.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        ad_view.startImageCycle();
        container.addView(ad_view);

        //显示moudle列表
        for(int i = 0; i < modules.size(); i++){
			VideoBesTVCategory.Module3 orders = modules.get(i);
			ModuleGridsForVideo moduleGridsForBesTV =new ModuleGridsForVideo(mContext);
			moduleGridsForBesTV.setMoudleData_BesTV(orders.items, orders.title, orders.element_id, fm);
			container.addView(moduleGridsForBesTV);
        }
        mPullLayout.setRefreshing(false);
    }
}
