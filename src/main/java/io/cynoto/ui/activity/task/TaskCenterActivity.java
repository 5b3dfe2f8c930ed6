/*
 * Hosts two task tabs, in progress and finished, and fills them from TaskManager on every resume.
 * refreshView rebuilds two reused lists: the uncompleted tasks as given, and the finished tasks
 * plus daily tasks turned into Task objects. It then hands each list to its tab's fragment.
 * onResume draws from the manager's current data first and only then asks TaskManager to refresh.
 */
package io.cynoto.ui.activity.task;

import android.os.Bundle;

import zentaria.hi.wifi.R;

import io.cynoto.bean.DailyTask;
import io.cynoto.bean.Task;
import io.cynoto.bean.dataobject.FinishedTasks;
import io.cynoto.manager.TaskManager;
import io.cynoto.ui.activity.base.TabsActivity;
import io.cynoto.ui.fragment.BaseTaskFragment;
import io.cynoto.ui.fragment.NotCompleteTaskFragment;
import io.cynoto.ui.fragment.TaskListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: TaskCenterActivity
 * @Description: 任务中心类
 */
public class TaskCenterActivity extends TabsActivity {
	/**
	 * Both lists are fields that are cleared and refilled on each refresh, so the fragments
	 * receive the same list instances every time.
	 */
	private final ArrayList<Task> notCompleteList = new ArrayList<Task>();

	private final ArrayList<Task> completeList = new ArrayList<Task>();

	/**
	 * 0 and 1 match the order of tabNames and of the fragment classes passed to initView.
	 */
	public static final int FRAGMENT_TASK_NOTCOMPLETE = 0;

	public static final int FRAGMENT_TASK_COMPLETE = 1;
	public static final int MIN_SCREEN = 2;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		tabNames = new String[] { "进行中", "已完成" };
		initId(MIN_SCREEN);
		setTitle(getResText(R.string.activity_taskcenter_title_text));
		// Passing the first tab name selects the in-progress tab at start.
		initView(tabNames, new Class[] { NotCompleteTaskFragment.class, TaskListFragment.class }, tabNames[0]);

	}

	@Override
	public void onResume() {
		super.onResume();
		refreshView();
		// Runs after refreshView, so the screen first shows the data the manager already holds.
		TaskManager.instance.refreshTask();
	}

	@Override
	public void refreshView() {
		List<Task> sourceNotCompleteList = TaskManager.instance.getUnCompleteTask();
		FinishedTasks finishedTask = TaskManager.instance.getFinishedTasks();

		List<Task> sourceCompleteTaskList = null;
		List<DailyTask> sourceCompleteDailyTaskList = null;
		if (finishedTask != null) {
			sourceCompleteTaskList = finishedTask.getTasks();
			sourceCompleteDailyTaskList = finishedTask.getDailyTasks();
		}
		// Cleared even when the manager returns null, so a missing source leaves that tab empty.
		notCompleteList.clear();
		completeList.clear();

		if (sourceNotCompleteList != null) {
			notCompleteList.addAll(sourceNotCompleteList);
		}

		if (sourceCompleteTaskList != null && sourceCompleteTaskList.size() > 0) {
			for (Task task : sourceCompleteTaskList) {
				// From the finished set, only tasks whose status is FINISHED are kept.
				if (task.getStatus() == Task.Status.FINISHED) {
					completeList.add(task);
				}
			}
		}
		if (sourceCompleteDailyTaskList != null && sourceCompleteDailyTaskList.size() > 0) {
			for (DailyTask dailyTask : sourceCompleteDailyTaskList) {
				// Each daily task becomes a bare Task carrying just icon, name, total score and
				// detail, and these are added after the finished tasks.
				Task task = new Task();
				task.setIcon(dailyTask.getIcon());
				task.setName(dailyTask.getTitle());
				task.setTotalScore(dailyTask.getScore());
				task.setDetail(dailyTask.getDesc());
				completeList.add(task);
			}
		}

		((BaseTaskFragment) mTabsAdapter.getItem(0)).refresh(notCompleteList);
		((BaseTaskFragment) mTabsAdapter.getItem(1)).refresh(completeList);
	}
}
