/*
 * Top carousel module: initLayout adds the ads body, then loads the module's items and feeds them
 * to an auto-scrolling pager with one indicator dot per page. A global on/off JSON can switch the
 * module to a single static image, hiding the pager and dots. Page changes keep the dot of the
 * current page disabled and the other dots enabled.
 */
package io.cynoto.viewbuilder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import zentaria.hi.wifi.R;

import io.cynoto.global.Global;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.adapter.ViewPageAdapter;
import io.cynoto.ui.view.AutoScrollViewPager;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.ListUtils;

import java.util.List;

import org.json.JSONObject;

public class ModuleAds extends BaseModule {
	public ModuleAds(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public ModuleAds(Context context) {
		this(context, null);
	}

	/**
	 * Called from initLayout after the base step, so the body is inflated once per initLayout
	 * call.
	 */
	private void init() {
		addBodyLayout(R.layout.layout_index_module_ads);
		findViewById(R.id.up_split).setVisibility(View.GONE);
		MODULE_NAME = "顶部big_eye";
		this.mAdViewPager = (AutoScrollViewPager) mBodyLayout.findViewById(R.id.wlan_layout_ads_viewpager);
		this.mAdDotLayout = (LinearLayout) mBodyLayout.findViewById(R.id.wlan_layout_ads_dot_layout);
		
		ImageView mImageView = (ImageView)mBodyLayout.findViewById(R.id.wlan_layout_ads_iv);
		
		try {
			// Status defaults to "1", which keeps the pager; only "2" or "3" from the data object
			// switches to the image. A parse error is printed and leaves the pager in place.
			String status = "1";
			JSONObject ndata = null;

			if(!TextUtils.isEmpty(Global.getAPPONOFF())) {
				String statusData = Global.getAPPONOFF();
				JSONObject jClass = new JSONObject(statusData);
				ndata = jClass.getJSONObject("data");
				status = ndata.getString("status");
			}

			if(status.equals("2") || status.equals("3")) {
				mImageView.setVisibility(View.VISIBLE);
				mAdViewPager.setVisibility(View.GONE);
				mAdDotLayout.setVisibility(View.GONE);
				String urlStr = "";
				// The image URL is the index_page of the "normal" or "zentaria" object, picked by
				// AppUtils.isZentaria().
				if(!AppUtils.isZentaria()){
					urlStr = ndata.getJSONObject("normal").getString("index_page");
				}else{
					urlStr = ndata.getJSONObject("zentaria").getString("index_page");
				}
				ImageUtils.displayImage(urlStr,mImageView);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void initLayout(int id) {
		super.initLayout(id);
		init();
		loadData(id, new ModuleCallback() {

			@Override
			public void onCallBack(List<Dataitem> data) {
				// Runs for the cached items and again for fresh ones. Each time, a new adapter
				// replaces the old one and the dots and auto scroll are set up again. The
				// offscreen limit equals the item count, so all pages stay built.
				if (!ListUtils.isEmpty(data)) {
					mAdViewPager.setOffscreenPageLimit(data.size());
					
					mAdViewPagerAdapter = new ViewPageAdapter((BaseActivity) mContext,data,ModuleAds.this,false);
					mAdViewPager.setAdapter(mAdViewPagerAdapter);
					initAd();
				}
			}
		});
	}

	/**
	 * @描述 更新广告点
	 */
	private void updateAdDots() {
		if (this.mAdViewPagerAdapter != null && this.mAdDotLayout != null) {
			this.mAdDotLayout.removeAllViews();
			LayoutParams lp;
			// One dot per page. The padding is 4dp converted to pixels and rounded, so density 2.0
			// gives 4*2+0.5 = 8.5, stored as 8. The first dot starts disabled, which marks the
			// current page.
			final int adCount = this.mAdViewPagerAdapter.getCount();
			for (int i = 0; i < adCount; i++) {
				ImageView iv = new ImageView(this.mContext);
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				iv.setLayoutParams(lp);
				iv.setClickable(true);
				final float scale = getResources().getDisplayMetrics().density;
				final int padding = (int) (4.0f * scale + 0.5f);
				iv.setPadding(padding, padding, padding, padding);
				iv.setImageResource(R.drawable.menus_dot);
				this.mAdDotLayout.addView(iv);
			}
			if(mAdDotLayout.getChildAt(0) != null)
				mAdDotLayout.getChildAt(0).setEnabled(false);
		}
	}

	/**
	 * @描述 初始化广告轮播及广告点的切换
	 */
	private void initAd() {
		updateAdDots();
		mAdViewPager.startAutoScroll();
		mAdViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			   // A position with no matching dot is ignored.
			   if (mAdDotLayout.getChildCount() <= position)
				    return;
				for (int i = 0; i < mAdDotLayout.getChildCount(); i++) {
					ImageView dot = (ImageView) mAdDotLayout.getChildAt(i);
					if (i == position) {
						dot.setEnabled(false);
					} else {
						dot.setEnabled(true);
					}
				}
			}
		});

	}

	/**
	 * 广告页
	 */
	private AutoScrollViewPager mAdViewPager;
	private ViewPageAdapter mAdViewPagerAdapter;

	/**
	 * 广告轮播点
	 */
	private LinearLayout mAdDotLayout;
}
