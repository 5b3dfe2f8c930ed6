/*
 * Fetches the tasks for a fixed set of ids and caches the list in the "taskList" file. refresh
 * joins the ids, sends them as "id_list", and on success saves the list before returning it. Every
 * instance uses that one file, so lists for different id sets overwrite each other.
 */
package io.cynoto.data.loader.impl;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.Task;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.strategy.FileStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TaskListLoader extends AbstractDataLoader<ArrayList<Task>>{

	private int[] mTaskIds;
	
	public TaskListLoader(int[] taskIds) {
		super(new FileStrategy<ArrayList<Task>>("taskList", new TypeToken<ArrayList<Task>>(){}.getType()));
		mTaskIds = taskIds;
	}

	
	@Override
	public void refresh(final RefreshCallback<ArrayList<Task>> callback) {
		String ids = getIds();
		// With a null or empty id array, no request is made and the callback receives null at
		// once.
		if(TextUtils.isEmpty(ids)){
			if (callback != null) {
				callback.call(null);
			}
			return;
		}
		
		Map<String, Object> params=new HashMap<String, Object>(1);
		params.put("id_list", ids);
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_TASK_LIST, params,new UICallback<Task>() {
			
			@Override
			public void call(CallResult<Task> result) {
				if(result.isSuccess()){
					ArrayList<Task> tasks=result.getObjList();
					strategy.save(tasks);
					if(callback!=null){
						callback.call(tasks);
					}
				}
				
			}
		});
	}

	/**
	 * Joins the ids with commas and no trailing comma; for example, {3, 7, 12} gives "3,7,12".
	 */
	private String getIds() {
		StringBuilder sb  = new StringBuilder();
		if(mTaskIds != null){
			for(int i=0; i<mTaskIds.length; i++){
				sb.append(mTaskIds[i]);
				if(i != mTaskIds.length-1){
					sb.append(",");
				}
			}
		}
		
		return sb.toString();
	}
	
	
}
