/*
 * Shows one monthly task pack. It reads a group id from the launching intent and requests the pack
 * detail, which fills the header text views. It then merges the pack's in-progress and finished
 * task ids and passes them to loadTasks. loadTasks labels each returned task by whether its id is
 * in finishedIds, sorts the tasks and sets a new adapter on the UI thread. finishedIds is shared
 * between the two callbacks, so it is set before loadTasks runs.
 */
package io.cynoto.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.Task;
import io.cynoto.bean.TaskPack;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.impl.TaskListLoader;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.adapter.NewTaskListAdapter;
import io.cynoto.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TaskPackActivity  extends CommonActivity{

	/**
	 * Set only from the "groupId" extra in onCreate; when it is missing or empty, no request is
	 * made.
	 */
	String groupId = null;
	TaskPack taskPack = null;

	TextView mTaskTitle;
	TextView mTaskTime;
	TextView mTaskCount;
	TextView mTaskReward;
	ListView mListView;
	
	/**
	 * Both come from the pack detail response: finishingIds only decides the order of the
	 * requested ids, while finishedIds also decides each task's label.
	 */
	int finishedIds[] = null;
	int finishingIds[] = null;
	
	NewTaskListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_task_pack);
		initTitle("包月任务");
		initOverFlowTextView("套餐说明");
		// The shared listener reacts only to a click on a view whose id is layout_title_right.
		nextLayout.setOnClickListener(listener);
		if(getIntent() != null){
			groupId = getIntent().getStringExtra("groupId");
		}
		mTaskTitle = (TextView)findViewById(R.id.title);
		mTaskTime = (TextView)findViewById(R.id.time);
		mTaskCount = (TextView)findViewById(R.id.count);
		mTaskReward = (TextView)findViewById(R.id.reward);
		mListView = (ListView)findViewById(R.id.listview);
		// The views are bound before loading because the response callback writes into them.
		loadTaskPackDetail();
	}

	private void loadTaskPackDetail(){
		L.s("groupid = " + groupId);
		// Without a group id the screen stays empty, with no wait dialog and no toast.
		if(TextUtils.isEmpty(groupId)){
			return;
		}
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("group_id", groupId);
		// The wait dialog is closed from loadTasks, on its success or error path, or below when no
		// pack comes back.
		waitDialogShow();
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_TASK_GROUP_DETAIL, map, new UICallback<TaskPack>() {
			@Override
			public void call(final CallResult<TaskPack> result) {
					TaskPack taskPack = result.getObj();
					L.s("taskPack = " + taskPack);
					if(taskPack != null){
						mTaskTitle.setText(taskPack.getTitle());
						mTaskTime.setText(taskPack.getTime());
						mTaskCount.setText(taskPack.getTaskCount());
						mTaskReward.setText(taskPack.getReward());
						finishedIds = taskPack.getFinishedTask();
						finishingIds = taskPack.getFinishingTask();
						// 先放进行中的任务，再放已完成的任务
						int[] ids = new int[finishingIds.length+finishedIds.length];
						// With finishingIds {7,9} and finishedIds {3}, ids becomes {7,9,3}:
						// indexes 0 and 1 copy finishing ids, and index 2 takes finishedIds[2-2].
						for(int i = 0; i < ids.length; i++){
							if(i < finishingIds.length){
								ids[i] = finishingIds[i];
							}else{
								ids[i] = finishedIds[i - finishingIds.length];
							}
						}
						
						loadTasks(ids);
					}else{
						waitDialogClose();
						showToast("加载失败!");
					}
			}
		});

	}
	
	/**
	 * Linear scan that returns on the first match; an empty array gives false.
	 */
	private boolean isInArray(int a,int[] array){
		for(int temp : array){
			if(a == temp){
				return true;
			}
		}
		return false;
	}
	
	private void loadTasks(int[] ids){
		L.s("ids = " + ids);
		// Both callbacks post their widget and dialog work through runOnUiThread before touching
		// views.
		new TaskListLoader(ids).refresh(true, new RefreshCallback<ArrayList<Task>>() {

			@Override
			public void call(final ArrayList<Task> tasks) {
				if (tasks != null ) {
					for(Task task : tasks){
						// Any task whose id is absent from finishedIds gets the to-do label.
						if(isInArray(task.getId(),finishedIds)){
							task.setTaskPack("已完成");
						}else{
							task.setTaskPack("去完成");
						}
					}
					L.s("tasks = " + tasks);
					// Sorting uses Task's natural order, so the final list order is not the
					// finishing-then-finished order of the requested ids.
					Collections.sort(tasks);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							waitDialogClose();
							// Each successful load builds a fresh adapter instead of updating the
							// previous one.
							mAdapter = new NewTaskListAdapter(TaskPackActivity.this, tasks);
							mListView.setAdapter(mAdapter);
						}
					});
				}
			}

			@Override
			public void onError() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						waitDialogClose();
						showToast("加载失败!");
					}
				});
				
			}
		});
	}

	/**
	 * Opens the pack description screen for the title-bar right button and ignores every other id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_title_right:
				Intent intent = new Intent(TaskPackActivity.this,TaskPackInfoActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
