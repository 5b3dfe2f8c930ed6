package io.cynoto.data.loader.impl;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.dataobject.FinishedTasks;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.strategy.FileStrategy;

/**
 * Loads the user's finished tasks (GET /task/finished) and caches them in the file
 * "finished_tasks".
 */
public class FinishedTasksLoader extends AbstractDataLoader<FinishedTasks> {

	public FinishedTasksLoader() {
		super(new FileStrategy<FinishedTasks>("finished_tasks", FinishedTasks.class));
	}

	@Override
	public void refresh(final RefreshCallback<FinishedTasks> callback) {
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_FINISHED_TASKS, null, new UICallback<FinishedTasks>() {

			@Override
			public void call(CallResult<FinishedTasks> result) {
				// On failure the stored value stays and the callback gets onError.
				if (result.isSuccess()) {
					FinishedTasks tasks = result.getObj();
					strategy.save(tasks);
					if (callback != null) {
						callback.call(tasks);
					}
				} else if (callback != null) {
					callback.onError();
				}
			}
		});
	}

}
