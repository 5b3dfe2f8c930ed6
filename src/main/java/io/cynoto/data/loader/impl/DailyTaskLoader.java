package io.cynoto.data.loader.impl;

import com.google.gson.reflect.TypeToken;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.DailyTask;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.strategy.FileStrategy;

import java.util.ArrayList;

/**
 * Loads today's daily tasks (GET /task/daily) and caches them in the file "daily_task_list".
 */
public class DailyTaskLoader extends AbstractDataLoader<ArrayList<DailyTask>> {

	public DailyTaskLoader() {
		super(new FileStrategy<ArrayList<DailyTask>>("daily_task_list", new TypeToken<ArrayList<DailyTask>>() {
		}.getType()));
	}

	@Override
	public void refresh(final RefreshCallback<ArrayList<DailyTask>> callback) {
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_DAILY_TASK, null, new UICallback<DailyTask>() {

			@Override
			public void call(CallResult<DailyTask> result) {
				// On failure the stored list stays and the callback gets onError.
				if (result.isSuccess()) {
					ArrayList<DailyTask> tasks = result.getObjList();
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
