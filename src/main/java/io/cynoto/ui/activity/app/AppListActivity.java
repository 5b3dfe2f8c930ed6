/*
 * Builds the app-list screen from custom UI JSON. onCreate sets the title, then buildCustomView
 * reads the CUSTOM_UI_APP loader's data. When that data is empty, it opens the wait dialog and
 * asks the loader to refresh. Data that is not empty, whether it was already held or was just
 * fetched, is parsed and passed to showUi, which closes the wait dialog.
 */
package io.cynoto.ui.activity.app;

import android.os.Bundle;
import android.text.TextUtils;

import zentaria.hi.wifi.R;

import io.cynoto.constants.DataType;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.ui.activity.base.TitleActivity;
import io.cynoto.utils.JSONUtils;

import org.json.JSONObject;

public class AppListActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(getResText(R.string.activity_app_list_title));
		buildCustomView();
	}
	
	protected void buildCustomView() {
		String jsonStr = DataLoaderMgr.getCustomUILoader(DataType.CUSTOM_UI_APP).getData();
		// An empty result starts a refresh, and the wait dialog opened here is closed on the UI
		// thread when the refresh returns empty text or reports an error.
		if (TextUtils.isEmpty(jsonStr)) {
			waitDialogShow();
			DataLoaderMgr.getCustomUILoader(DataType.CUSTOM_UI_APP).refresh(true, new RefreshCallback<String>(){
				@Override
				public void call(String obj) {
					if (!TextUtils.isEmpty(obj)) {
						final JSONObject jsonObj = JSONUtils.toJSON(obj);
						showUi(jsonObj);
					} else {
						AppListActivity.this.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								AppListActivity.this.waitDialogClose();
							}
						});
					}
				}
				@Override
				public void onError() {
					AppListActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							AppListActivity.this.waitDialogClose();
						}
					});
				}
			});
		} else {
			// On this branch no wait dialog was opened, so text that does not parse to an object
			// is simply ignored.
			JSONObject jsonObj = JSONUtils.toJSON(jsonStr);
			if (jsonObj != null) {
				showUi(jsonObj);
			}
		}
	}

	private void showUi(JSONObject jsonObj) {
		
		waitDialogClose();
	}
}
