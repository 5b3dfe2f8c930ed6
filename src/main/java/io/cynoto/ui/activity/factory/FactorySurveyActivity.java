/*
 * Lists surveys as a pull-to-refresh grid of thumbnails and names, and opens the tapped survey's
 * URL in WebviewActivity. onCreate registers the refresh handler and triggers an automatic refresh
 * 50 ms later. Each refresh clears mList, and the initData callback appends the parsed
 * QuestionBase entries, then attaches FactorySurveyAdapter the first time or notifies it. There is
 * no onRestart reload, so the data only changes on open or on a user pull.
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.factory.Question;
import io.cynoto.bean.factory.QuestionBase;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: FactorySurveyActivity
 * @Description: 问卷调查界面
 */
public class FactorySurveyActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	private GridViewWithHeaderAndFooter mGridView;
	private FactorySurveyAdapter factorySurveyAdapter;
	/**
	 * Shared by reference with FactorySurveyAdapter, so changes here appear in the grid after
	 * notifyDataSetChanged.
	 */
	private List<QuestionBase> mList = new ArrayList<QuestionBase>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_common);
		TextView header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText("问卷调查");
		findViewById(R.id.title_back_btn).setOnClickListener(this);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.test_grid_view_frame);
		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.lv_factory);
		mGridView.setOnItemClickListener(this);
		// Posted 50 ms later, so the refresh fires after onCreate has set the handler below.
		ptrClassicFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrClassicFrameLayout.autoRefresh(true);
			}
		}, 50);
		ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Clearing before fetching keeps repeated pulls from duplicating entries; before
				// the first load the adapter is null and is skipped.
				mList.clear();
				if (factorySurveyAdapter != null) {
					factorySurveyAdapter.notifyDataSetChanged();
				}
				initData();
			}
		});
		// Load-more only reports completion; initData disables it after a successful fetch.
		ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			@Override
			public void loadMore() {
				ptrClassicFrameLayout.loadMoreComplete(true);
			}
		});
	}

	/**
	 * Fetches the survey list with null parameters and appends it to mList, which onRefreshBegin
	 * has already emptied.
	 */
	private void initData() {
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_FACTORY_QUESTION, null,
				new UICallback<JSONObject>() {
					@Override
					public void call(CallResult<JSONObject> callResult) {
						// A null result and a failed call both show the same generic error string,
						// ignoring any server message, and then stop the refresh.
						if (callResult == null) {
							sendDefineMsg(getResources().getString(
									R.string.appinfo_ui_error));
							ptrClassicFrameLayout.refreshComplete();
						} else {
							if (callResult.isSuccess()) {
								Question fromJson = Builder.DEFAULT
										.getDefaultInstance().fromJson(
												callResult.getObj().toString(),
												new TypeToken<Question>() {
												}.getType());
								// The response JSON text is parsed with the shared Gson instance
								// into Question, and its question list is appended.
								List<QuestionBase> question = fromJson
										.getQuestion();
								mList.addAll(question);
								if (factorySurveyAdapter == null) {
									factorySurveyAdapter = new FactorySurveyAdapter(mList);
									mGridView.setAdapter(factorySurveyAdapter);
								} else {
									factorySurveyAdapter.notifyDataSetChanged();
								}
								ptrClassicFrameLayout.refreshComplete();
								ptrClassicFrameLayout.setLoadMoreEnable(false);
							} else {
								sendDefineMsg(getResources().getString(
										R.string.appinfo_ui_error));
								ptrClassicFrameLayout.refreshComplete();
							}
						}
					}

				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped entry's URL goes to WebviewActivity under the key "url"; position indexes
		// mList directly.
		Intent intent = new Intent(FactorySurveyActivity.this,
				WebviewActivity.class);
		intent.putExtra("url", mList.get(position).getUrl());
		startActivity(intent);
	}

	/**
	 * Binds each QuestionBase to a thumbnail and a name, recycling rows through ViewHolder tags.
	 */
	class FactorySurveyAdapter extends BaseAdapter {
		List<QuestionBase> question;

		FactorySurveyAdapter(List<QuestionBase> question) {
			this.question = question;
		}

		@Override
		public int getCount() {
			return question == null ? 0 : question.size();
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
			View view = null;
			ViewHolder viewHolder = null;
			// New rows cache their two child views in a ViewHolder kept as the tag; recycled rows
			// read it back.
			if (convertView == null) {
				view = View.inflate(Global.getBaseContext(),
						R.layout.list_factory_survey, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) view
						.findViewById(R.id.item_question_image);
				viewHolder.textView = (TextView) view
						.findViewById(R.id.item_question_title);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			QuestionBase base = question.get(position);

			// The thumbnail is requested for every row, with no empty-URL check; on completion
			// with a non-empty URI it is stretched to fill (FIT_XY).
			ImageUtils.displayImage(base.getThumbHttp(), viewHolder.imageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (!TextUtils.isEmpty(imageUri)) {
								((ImageView) view)
										.setScaleType(ImageView.ScaleType.FIT_XY);
							}
						}
					});

			viewHolder.textView.setText(base.getName());
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		}
	}

	/**
	 * Holds the thumbnail and title views of one survey row.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
