/*
 * Fetches the index tasks JSON with a silent call that takes no parameters, and caches its text
 * form in the "IndexTasks" file. Unlike CustomUILoader, it sends no type and ignores failures, so
 * the callback runs only after a successful save.
 */
package io.cynoto.data.loader.impl.ui;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.impl.AbstractDataLoader;
import io.cynoto.data.loader.strategy.FileStrategy;

import org.json.JSONObject;

public class IndexTaskLoader extends AbstractDataLoader<String> {

	
	public IndexTaskLoader() {
		// Uses the default 30-minute expiry.
		super(new FileStrategy<String>("IndexTasks", String.class));
	}

	@Override
	public void refresh(final RefreshCallback<String> callback) {
		ApiGlobal.executeSilentApi(ApiType.TYPE_GET_INDEX_TASKS, null, new SilentCallback<JSONObject>() {

			@Override
			public void call(CallResult<JSONObject> result) {
				if (result.isSuccess()) {
					JSONObject val = result.getObj();
					String valString = val.toString();
					strategy.save(valString);
					if (callback != null) {
						callback.call(valString);
					}
				}

			}
		});
	}

}
