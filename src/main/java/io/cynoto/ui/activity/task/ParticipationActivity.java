/*
 * Shows the surveys the current user has already joined. onCreate shows a wait dialog and posts
 * the saved user id as "user_id". The UI callback closes the dialog, parses the "data" array into
 * ParticiapationBean objects with Gson and binds them through ParticipationListAdapter.
 */
package io.cynoto.ui.activity.task;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.ParticiapationBean;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.adapter.ParticipationListAdapter;
import io.cynoto.utils.L;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @describe 已参与页面
 */
public class ParticipationActivity extends CommonActivity {

	private ListView mListView;
	private ParticipationListAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_participation);

		initTitle("已参与");

		mListView= (ListView) findViewById(R.id.participation_listview);
		waitDialogShow();
		Map<String, Object> params = new HashMap<>();
		// This is the same getSavedUserId() value that InvestigateTaskActivity appends to survey
		// URLs.
		params.put("user_id",getSavedUserId());
		L.f("user_id = " + getSavedUserId());
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_PLATFORM_AUDIT_STATE, params, new UICallback<JSONObject>() {
			@Override
			public void call(CallResult<JSONObject> result) {
				// Closed before any checks so it disappears on every response; a missing result
				// object or "data" key leaves the list without an adapter.
				waitDialogClose();
				final JSONObject jsonObject = result.getObj();
				if (jsonObject != null) {
					if (jsonObject.has("data")){
						try{
							JSONArray jsonArray =jsonObject.getJSONArray("data");
							Gson gson = Builder.DEFAULT.getDefaultInstance();
							if (jsonArray != null) {
								List<ParticiapationBean> list = gson.fromJson(jsonArray.toString(),
										new TypeToken<List<ParticiapationBean>>(){}.getType());
								mListAdapter = new ParticipationListAdapter(ParticipationActivity.this, list);
								mListView.setAdapter(mListAdapter);
								// Registered only after a successful parse; an empty "data" array
								// gives an empty adapter, so the empty view appears in place of
								// the list.
								mListView.setEmptyView(findViewById(R.id.empty_view));

							}
						}catch (JSONException e){
							// Only the JSONException from getJSONArray lands here; Gson parsing
							// errors are not caught.
							logException(e);
						}
					}
				}
			}
		});

	}

}
