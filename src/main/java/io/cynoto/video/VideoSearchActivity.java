/*
 * Android screen for video search that shows server-supplied hot terms and the locally saved
 * search history as tappable grids, sends queries to a search API, and lists the results, which
 * open a playback screen. A query starts from the keyboard's search action, the search button or a
 * tapped grid term, and all of these go through searchVideo. The history is one "|"-joined string
 * under the preferences key "video_search_text": saveVideoHistory builds the new value and
 * searchVideo stores it before the request. Results collect in searchDatas, which the search
 * callback fills and ListViewAdapter reads directly.
 */
package io.cynoto.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.Utils;
import io.cynoto.video.VideoBesTVSearch.SearchData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSearchActivity extends CommonActivity implements
		OnClickListener {

	/**
	 * 搜索框和搜索历史
	 */
	private EditText et_search;
	private ImageView iv_search;
	private TextView index_search;
	private TextView text_search_clear;
	private LinearLayout ll_search_history;
	
	/**
	 * 搜索热门
	 */
	private GridView gv_search_hot;
	private GridView gv_search_history;
	
	/**
	 * 搜索返回结果
	 */
	private LinearLayout ll_search;
	private TextView tv_search_no_result;
	private ListView list_find_search;
	/**
	 * Shared backing list for the result adapter; it is emptied at the start of each search and
	 * refilled in the callback.
	 */
	private List<SearchData> searchDatas = new ArrayList<VideoBesTVSearch.SearchData>();
	/**
	 * Stays null until the first search that returns rows, so any code that reaches it must first
	 * check that searchDatas is nonempty.
	 */
	private ListViewAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_search);
		initView();
	}

	private void initView() {
		gv_search_history = (GridView) findViewById(R.id.gv_search_history);
		gv_search_hot = (GridView) findViewById(R.id.gv_search_hot);
		text_search_clear = (TextView) findViewById(R.id.text_search_clear);
		index_search = (TextView) findViewById(R.id.index_search);
		tv_search_no_result = (TextView) findViewById(R.id.tv_search_no_result);
		et_search = (EditText) findViewById(R.id.et_search);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		ll_search_history = (LinearLayout) findViewById(R.id.ll_search_history);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		list_find_search = (ListView) findViewById(R.id.list_find_search);
		
		findViewById(R.id.rl_index_search).setOnClickListener(this);
		findViewById(R.id.title_back_btn).setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		text_search_clear.setOnClickListener(this);
		// Asynchronous: the hot grid stays empty until the response arrives.
		getHot();
		String search_text = SharedPreferencesUtils.getValue("video_search_text");
		if (Utils.isNull(search_text)) {
			ll_search_history.setVisibility(View.GONE);
		}else {
			// The separator is escaped because split takes a regex, where a bare "|" would match
			// the empty string between every character.
			gv_search_history.setAdapter(new GridViewAdapter(search_text.split("\\|")));
		}
		 //获取搜索内容
		et_search.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs for every editor action, not just search, so the keyboard is toggled even
				// when no search is started.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  
				
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (Utils.isNull(et_search.getText().toString().trim())) {
						Toast.makeText(VideoSearchActivity.this, "请输入关键字！",Toast.LENGTH_SHORT).show();
					}else {
						searchVideo(et_search.getText().toString().trim());
						// Returns true only when a search was started; empty input and other
						// actions fall through to false so default handling still runs.
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn://return
			finish();
			break;
		case R.id.rl_index_search://search icon
			// Only the first tap swaps the icon and label for the edit box and opens the keyboard;
			// later taps do nothing.
			if (et_search.getVisibility() == View.GONE) {
				iv_search.setVisibility(View.GONE);
				index_search.setVisibility(View.GONE);
				et_search.setVisibility(View.VISIBLE);
				et_search.requestFocus();
				InputMethodManager imm = (InputMethodManager) et_search.getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.tv_search://search button
			if (Utils.isNull(et_search.getText().toString().trim())) {
				Toast.makeText(VideoSearchActivity.this, "请输入关键字！",Toast.LENGTH_SHORT).show();
			}else {
				searchVideo(et_search.getText().toString().trim());
			}
			break;
		case R.id.text_search_clear://clear history
			// Clears the stored history and hides its section; the grid keeps its old adapter but
			// is no longer visible.
			SharedPreferencesUtils.setKeyValue("video_search_text", "");
			ll_search_history.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void searchVideo(String search) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("key", search);
		// History is saved before the request, so a term is recorded even if the search fails.
		String mSearch = saveVideoHistory(search);
		SharedPreferencesUtils.setKeyValue("video_search_text", mSearch);
		
		// Old rows are cleared at once so they do not show while the new request runs; mAdapter is
		// non-null here because searchDatas only holds rows after a callback has created it.
		if (searchDatas.size() != 0) {
			searchDatas.clear();
			mAdapter.notifyDataSetChanged();
		}

		waitDialogShow();
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_VIDEO_BESTTV_SEARCH, params,
				new UICallback<VideoBesTVSearch>() {
					@Override
					public void call(CallResult<VideoBesTVSearch> result) {
						// The dialog is closed before the success check, so it also closes on
						// failure, which leaves the results list empty.
						waitDialogClose();
						if (result.isSuccess()) {
							List<SearchData> data = result.getObj().data;
							searchDatas.addAll(data);
							if (searchDatas.size() != 0) {
								if (mAdapter == null) {
									mAdapter = new ListViewAdapter();
									list_find_search.setAdapter(mAdapter);
								}else {
									mAdapter.notifyDataSetChanged();
								}
								// Hides the history and hot-term area and shows either the results
								// list or the no-result text.
								ll_search.setVisibility(View.GONE);
								tv_search_no_result.setVisibility(View.GONE);
								list_find_search.setVisibility(View.VISIBLE);
							}else {
								ll_search.setVisibility(View.GONE);
								tv_search_no_result.setVisibility(View.VISIBLE);
								list_find_search.setVisibility(View.GONE);
							}
						}
					}
				});
	}
	private void getHot() {
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_VIDEO_BESTTV_HOT_SEARCH,
				null, new UICallback<JSONObject>() {
					@Override
					public void call(CallResult<JSONObject> result) {
						if (result.isSuccess()) {
							JSONObject obj = result.getObj(); 
							String valString = null;
							try {
								// If the key is missing, the exception leaves valString null and
								// the hot grid is left unset.
								valString = obj.get("data").toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (valString != null) {
								GridViewAdapter gAdapter = new GridViewAdapter(valString.split("\\|"));
								gv_search_hot.setAdapter(gAdapter);
							}
						}
					}
				});
	}
	// Prepends the new search to the history, keeping at most 10 entries
	private String saveVideoHistory(String search) {
		String mSearch; 
		String value = SharedPreferencesUtils.getValue("video_search_text");
		if (Utils.isNull(value)) {
			mSearch = search;
		}else {
			String[] split = value.split("\\|");			
			// With exactly ten stored entries a..j, the result is "new|a|b|...|i", dropping j;
			// with fewer, the whole value is kept, so three entries become four. Duplicates are
			// not removed, so a term searched twice appears twice.
			if (split.length == 10) {
				mSearch = search + "|" + split[0] + "|" + split[1] + "|"
						+ split[2] + "|" + split[3] + "|" + split[4] + "|"
						+ split[5] + "|" + split[6] + "|" + split[7] + "|"
						+ split[8];
			}else {
				mSearch = search + "|" + value;
			}
		}
		return mSearch;
	}
	/**
	 * Serves both the hot-term grid and the history grid; each cell is a plain text label that
	 * fills the search box and runs that term.
	 */
	class GridViewAdapter extends BaseAdapter{

		public String[] string;
		
		public GridViewAdapter(String[] string) {
			this.string = string;
		}
		@Override
		public int getCount() {
			return string.length;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new TextView is built on every call and convertView is not reused.
			TextView textView = new TextView(VideoSearchActivity.this);
			textView.setText(string[position]);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reveals the edit box as the search icon does, but without requesting focus
					// or opening the keyboard.
					if (et_search.getVisibility() == View.GONE) {
						iv_search.setVisibility(View.GONE);
						index_search.setVisibility(View.GONE);
						et_search.setVisibility(View.VISIBLE);
					}
					et_search.setText(string[position]);
					searchVideo(string[position]);
				}
			});
			return textView;
		}
		
	}
	/**
	 * Reads searchDatas directly, so the row count follows that list and notifyDataSetChanged is
	 * needed after it changes.
	 */
	class ListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return searchDatas.size();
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
			ViewHolder holder = null;
			// Inflates and looks up child views only for new rows and caches them in the tag;
			// recycled rows get their text and click listener replaced for the current position.
			if (convertView == null) {
				convertView = View.inflate(VideoSearchActivity.this,R.layout.layout_video_sport_item, null);
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.label);
				holder.main = (LinearLayout) convertView.findViewById(R.id.main);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			final SearchData searchData = searchDatas.get(position);
			// Shows the name, falling back to the title when the name is empty.
			holder.label.setText(Utils.isNull(searchData.name) ? searchData.title : searchData.name);
			holder.main.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows without a vid ignore taps.
					if (!Utils.isNull(searchData.vid)) {
						String url = "";
						// Image priority is img4, then img1, img2, img3; for example, with img4
						// and img1 empty and img2 set, img2 is sent, and if all are empty an empty
						// string is passed.
						if (!Utils.isNull(searchData.images.img4)) {
							url = searchData.images.img4;
						}else if (!Utils.isNull(searchData.images.img1)) {
							url = searchData.images.img1;
						}else if (!Utils.isNull(searchData.images.img2)) {
							url = searchData.images.img2;
						}else if (!Utils.isNull(searchData.images.img3)) {
							url = searchData.images.img3;
						}
						Intent intent = new Intent(VideoSearchActivity.this, BesTVPlayActivity.class);
						intent.putExtra("vid", searchData.vid);
						// The result's type is passed under the extra key "attr".
						intent.putExtra("attr", searchData.type);
						intent.putExtra("imgurl", url);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * Static, so it holds no reference to the activity; it only caches a row's label and clickable
	 * container.
	 */
	static class ViewHolder {
		TextView label;
		LinearLayout main;
	}
}
