/*
 * Requests the task id list and caches it in the "taskIdList" file with the default 30-minute
 * expiry. On success the result is saved before the optional callback sees it. A failed call is
 * dropped without notifying the callback.
 */
package io.cynoto.data.loader.impl;

import com.google.gson.reflect.TypeToken;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.TaskIdList;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.strategy.FileStrategy;
import io.cynoto.utils.L;

public class TaskLoader extends AbstractDataLoader<TaskIdList> {

	public TaskLoader() {
		super(new FileStrategy<TaskIdList>("taskIdList", new TypeToken<TaskIdList>() {
		}.getType()));
	}

	@Override
	public void refresh(final RefreshCallback<TaskIdList> callback) {
		// Logs the request start time in milliseconds.
		L.s("startTime:"+System.currentTimeMillis());
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_TASK, null, new UICallback<TaskIdList>() {

			@Override
			public void call(CallResult<TaskIdList> result) {
				if (result.isSuccess()) {
					TaskIdList tasks = result.getObj();
					strategy.save(tasks);
					if (callback != null) {
						callback.call(tasks);
					}
				}

			}
		});
	}

}
