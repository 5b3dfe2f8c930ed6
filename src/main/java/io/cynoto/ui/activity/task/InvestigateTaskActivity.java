/*
 * Lists survey tasks fetched from the platform and opens the chosen one in WebviewActivity.
 * onCreate shows a wait dialog and requests the list with no parameters. The UI callback closes
 * the dialog, turns the "data" array into InvestigateBean objects with Gson and binds them to the
 * list view. A row tap acts only after its ripple animation finishes, and the title's right-hand
 * view opens ParticipationActivity.
 */
package io.cynoto.ui.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.InvestigateBean;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.adapter.InvestigateTaskListAdapter;
import io.cynoto.ui.view.RippleView;
import io.cynoto.utils.L;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @describe 调研任务页面
 */
public class InvestigateTaskActivity extends CommonActivity implements View.OnClickListener {

	private ListView mListView;
	private InvestigateTaskListAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_investigate_task);
		initId();
		mListView= (ListView) findViewById(R.id.investigate_listview);

		nextLayout.setOnClickListener(this);
		waitDialogShow();
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_PLATFORM_INVESTIGATE, null, new UICallback<JSONObject>() {
			@Override
			public void call(CallResult<JSONObject> result) {
				// Closed first so the dialog goes away on every response; a null result object or
				// a response without "data" leaves the list with no adapter.
				waitDialogClose();
				final JSONObject jsonObject = result.getObj();
				if (jsonObject != null) {
					if (jsonObject.has("data")){
						try {
							JSONArray jsonArray =jsonObject.getJSONArray("data");
							Gson gson = Builder.DEFAULT.getDefaultInstance();
							if (jsonArray != null) {
								// Only the JSONException from getJSONArray is caught below; a Gson
								// parsing error is not.
								final List<InvestigateBean> list = gson.fromJson(jsonArray.toString(),
										new TypeToken<List<InvestigateBean>>(){}.getType());
								mListAdapter = new InvestigateTaskListAdapter(InvestigateTaskActivity.this, list);
								mListView.setAdapter(mListAdapter);
								mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
										((RippleView)view).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
											@Override
											public void onComplete(RippleView rippleView) {
												InvestigateBean bean = list.get(position);
												Intent intent = new Intent(InvestigateTaskActivity.this, WebviewActivity.class);
												// The saved user id is appended with no separator,
												// so each bean URL must end exactly where the id
												// belongs.
												String url = bean.getUrl() + getSavedUserId();
												L.s("url = " + url);
												L.f("investigate url = " + url);
												intent.putExtra("url", url);
												intent.putExtra("isADY", true);
												startActivity(intent);
											}
										});
									}
								});
							}
						}catch (JSONException e){
							logException(e);
						}
					}
				}

			}
		});
	}
	
	private void initId() {
		initTitle("调研任务");
		initOverFlowTextView("已参与");
	}

	@Override
	public void onClick(View v) {
		// Only the view with id layout_title_right is handled; nextLayout is the view registered
		// with this listener in onCreate.
		switch (v.getId()) {
		case R.id.layout_title_right:
			Intent intent = new Intent(this, ParticipationActivity.class);
			startActivity(intent);
			break;
		}
	}
}
