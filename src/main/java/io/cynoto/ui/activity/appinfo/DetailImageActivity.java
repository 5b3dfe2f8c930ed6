/*
 * Full-screen image viewer. onCreate reads a title, a list of image URLs and a start index from
 * the intent extras. It feeds the URLs through an ImageAdapter into a ViewFlow and attaches a
 * CircleFlowIndicator to that flow. The activity also passes itself to the adapter as the click
 * listener, and onClick finishes the screen.
 */
package io.cynoto.ui.activity.appinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import zentaria.hi.wifi.R;

import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.adapter.ImageAdapter;

import java.util.ArrayList;

public class DetailImageActivity extends CommonActivity implements View.OnClickListener{
	
	private String[] imgUrls;//image urls
	private ViewFlow viewFlowBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appinfo_detailimages);
		final String title = getIntent().getExtras().getString("title");
		if (!TextUtils.isEmpty(title)) {
			this.initTitle(title);
		}
		
		// The URLs arrive as an ArrayList extra, and a missing or empty list finishes the activity
		// immediately.
		@SuppressWarnings("unchecked")
		final ArrayList<String> urls = (ArrayList<String>) getIntent().getExtras().get("imgUrls");
		if(urls != null && urls.size() > 0){
			// The list is copied into a String array because setImages takes an array.
			imgUrls = new String[urls.size()];
			for(int i = 0; i < urls.size(); i++){
				imgUrls[i] = urls.get(i);
			}
			//the select index
			int selectIndex = getIntent().getIntExtra("index", 0);
			
			viewFlowBanner = (ViewFlow) findViewById(R.id.viewflow);
			ImageAdapter adapter = new ImageAdapter(this, this);
			adapter.setImages(imgUrls);
			// The flow starts at position 0, and setSelection then jumps to the requested index,
			// which defaults to 0 when the caller sends none.
			viewFlowBanner.setAdapter(adapter, 0);
			viewFlowBanner.setSelection(selectIndex);
			final CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.top_viewflowindic);
			viewFlowBanner.setFlowIndicator(indic);
			indic.setVisibility(View.VISIBLE);
		}else{
			this.finish();
		}
		
		
	}

	@Override
	public void onClick(View v) {
		this.finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imgUrls = null;
	}

}
