package io.cynoto.data.loader.impl;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.dataobject.Comments;
import io.cynoto.constants.params.Orientation;
import io.cynoto.data.loader.strategy.FileStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the comments of one resource (GET /comment/[resource_id]) and caches them per resource in
 * the file "comments_" + resource id.
 */
public class CommentLoader {

	private FileStrategy<Comments> getStrategy(int resourceId) {
		return new FileStrategy<Comments>("comments_" + resourceId, Comments.class);
	}

	/**
	 * The cached comments of the resource, or null when none are stored.
	 */
	public Comments getData(int resourceId) {
		return getStrategy(resourceId).load();
	}

	/**
	 * Fetches the comments of the resource in the given direction (UP = newer) and stores them.
	 */
	public void refresh(final int resourceId, Orientation orientation) {
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("resource_id", resourceId);
		params.put("orientation", orientation.getValue());
		ApiGlobal.executeSilentApi(ApiType.TYPE_GET_COMMENT, params, new SilentCallback<Comments>() {

			@Override
			public void call(CallResult<Comments> result) {
				// On failure the stored comments stay.
				if (result.isSuccess() && result.getObj() != null) {
					getStrategy(resourceId).save(result.getObj());
				}
			}
		});
	}

}
