/*
 * Base class for loaders that fetch one JSON layout by type. The type string is used both as the
 * request's "type" parameter and as the cache file name. Results are saved as JSON text before the
 * callback receives them.
 */
package io.cynoto.data.loader.impl.ui;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.impl.AbstractDataLoader;
import io.cynoto.data.loader.strategy.FileStrategy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class CustomUILoader extends AbstractDataLoader<String> {

	private String fileName;
	
	public CustomUILoader(String fileName) {
		super(new FileStrategy<String>(fileName, String.class));
		this.fileName=fileName;
	}

	/**
	 * Stores the given string directly, without a network call.
	 */
	@Override
	public void refresh(String obj) {
		strategy.save(obj);
	}

	@Override
	public void refresh(final RefreshCallback<String> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", fileName);
		ApiGlobal.executeSilentApi(ApiType.TYPE_GET_CUSTOM_UI, params, new SilentCallback<JSONObject>() {

			@Override
			public void call(CallResult<JSONObject> result) {
				if (result.isSuccess()) {
					JSONObject val = result.getObj();
					String valStr = val.toString();
					strategy.save(valStr);

					if (callback != null) {
						callback.call(valStr);
					}
				} else if (callback != null) {
					callback.onError();
				}

			}
		});
	}

}
