/*
 * Keeps one shared, in-memory view of the user's tasks and daily tasks, filled by asynchronous
 * loaders, and uses it to write install, uninstall, download-report and phase-timing records to
 * the local database. refresh and refreshTask fetch the id lists, then load the new, in-process
 * and finished task lists in separate callbacks, each replacing only its own field. In-process
 * tasks are checked against the packages installed on the device, recording uninstalls or
 * confirmed installs, and then get timing rows; finished tasks have their timing rows deleted. The
 * getters return whatever the last successful callback stored, or null before any did.
 */
package io.cynoto.manager;

import android.content.pm.PackageInfo;
import android.util.Log;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.DailyTask;
import io.cynoto.bean.InstallInfo;
import io.cynoto.bean.PhaseDesc;
import io.cynoto.bean.Task;
import io.cynoto.bean.TaskIdList;
import io.cynoto.bean.dataobject.FinishedTasks;
import io.cynoto.constants.persistence.AppTaskCategory;
import io.cynoto.constants.persistence.AppTaskStatus;
import io.cynoto.constants.persistence.ReportAction;
import io.cynoto.constants.persistence.ReportStatus;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.impl.TaskListLoader;
import io.cynoto.global.Global;
import io.cynoto.persistence.dao.AppTaskDAO;
import io.cynoto.persistence.dao.AppTaskTimingInfoDAO;
import io.cynoto.persistence.dao.DaoLocator;
import io.cynoto.persistence.dao.TaskReportDAO;
import io.cynoto.persistence.model.AppTask;
import io.cynoto.persistence.model.AppTaskTimingInfo;
import io.cynoto.persistence.model.TaskReport;
import io.cynoto.task.TaskReportManager;
import io.cynoto.utils.DateUtils;
import io.cynoto.utils.DeviceUtils;
import io.cynoto.utils.ErrorUtils;
import io.cynoto.utils.PackageControler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A single-constant enum, so instance is the one shared holder of the task state below.
 */
public enum TaskManager {
	instance;

    public FinishedTasks getFinishedTasks() {
		return finishedTasks;
	}

	/**
	 * Set by compareTasks so that compareTask can remove the task being visited from the list
	 * through this same iterator.
	 */
	private Iterator<Task> iterator = null;
	
	public TaskIdList getmTaskIdList() {
		return mTaskIdList;
	}

	public void setmTaskIdList(TaskIdList mTaskIdList) {
		this.mTaskIdList = mTaskIdList;
	}




	/**
	 * These three lists stay null until the matching loader callback in refreshTask succeeds.
	 */
	private ArrayList<Task> mNewTasks;
	private ArrayList<Task> mUnCompleteTasks;
	/**
	 * Seeded at construction with whatever each loader already holds, so getters can return data
	 * before any refresh runs.
	 */
	private TaskIdList mTaskIdList = DataLoaderMgr
			.getTaskLoader().getData();
	private ArrayList<DailyTask> dailyTaskList = DataLoaderMgr.getDailyTaskLoader().getData();
	private ArrayList<Task> mCompleteTasks;
	private FinishedTasks finishedTasks = DataLoaderMgr.getFinishedTasksLoader().getData();

	public void refresh() {
		refreshTask();
		refreshDailyTask();
	}
	
	public void refreshFinishedTasks() {
		// A failed refresh leaves the previous finishedTasks in place.
		DataLoaderMgr.getFinishedTasksLoader().refresh(true, new RefreshCallback<FinishedTasks>() {

			@Override
			public void call(FinishedTasks obj) {
				finishedTasks = obj;
			}

			@Override
			public void onError() {

			}
		});

	}

	/**
	 * Counts the in-process ids of the last id list, or 0 when none has been loaded.
	 */
	public int getNewCount() {
		int count = 0;
		if(mTaskIdList != null)
		count = mTaskIdList.getInProcess().length;
		return count;
	}
	
	public ArrayList<Task> getCompleteTasks(){
		return mCompleteTasks;
	}
	
	public ArrayList<Task> getNewTasks(){
		return mNewTasks;
		}
	
	public ArrayList<Task> getUnCompleteTask(){
		return mUnCompleteTasks;
	}
	
	/**
	 * Returns the current list at once; when it is null or empty, an API call is started whose
	 * success replaces the list later, so this call still returns null or an empty list.
	 */
	public ArrayList<DailyTask> getDailyTasks(){
		if(dailyTaskList == null || dailyTaskList.size() == 0){
			ApiGlobal.executeApiForUI(ApiType.TYPE_GET_DAILY_TASK, null, new UICallback<DailyTask>() {
				
				@Override
				public void call(CallResult<DailyTask> result) {
					if(result.isSuccess()){
						dailyTaskList = result.getObjList();
					}
				}
			});
			
		}
		return dailyTaskList;
	}

	/**
	 * Searches new, in-process, completed and then finished tasks, so an id found in more than one
	 * list resolves to the earliest list.
	 */
	public Task getById(int id) {
		if (mNewTasks != null) {
			for (Task task : mNewTasks) {
				if (task.getId() == id)
					return task;
			}
		}
		if (mUnCompleteTasks != null) {
			for (Task task : mUnCompleteTasks) {
				if (task.getId() == id)
					return task;
			}
		}
		
		if (mCompleteTasks != null) {
			for (Task task : mCompleteTasks) {
				if (task.getId() == id)
					return task;
			}
		}
		
		if(finishedTasks != null && finishedTasks.getTasks() != null){
			for (Task task : finishedTasks.getTasks()) {
				if (task.getId() == id)
					return task;
			}
		}
		
		return null;
	}
	
	public Task getFinishedTaskById(int taskId) {
		if(finishedTasks != null && finishedTasks.getTasks() != null){
			if(finishedTasks.getTasks().size() > 0){
				for (Task task : finishedTasks.getTasks()) {
					if (task.getId() == taskId)
						return task;
				}
			}
		}
		return null;
	}

	/**
	 * Looks only at completed and finished tasks, in that order.
	 */
	public Task getByResourceId(int resourceId) {
		if (mCompleteTasks != null && mCompleteTasks.size() > 0) {
			for (Task task : mCompleteTasks) {
				if (task.getResourceId() == resourceId)
					return task;
			}
		}
		if(finishedTasks != null && finishedTasks.getTasks() != null && finishedTasks.getTasks().size() > 0){
			for (Task task : finishedTasks.getTasks()) {
				if (task.getResourceId() == resourceId)
					return task;
			}
		}
		return null;
	}

	/**
	 * Ids that getById cannot find are ignored; otherwise a WAIT install record is saved and then
	 * a timing row built from the task's phases.
	 */
	public void beginInstall(int taskId) {
		Task task = instance.getById(taskId);
		if (task != null) {
			AppTaskDAO appTaskDAO = DaoLocator.getAppTaskDAO();
			AppTask appTask = new AppTask();
			appTask.setPackageName(task.getApkPackage());
			appTask.setCreateTime(DateUtils.formatCurrentDateTime());
			appTask.setOpTime(System.currentTimeMillis());
			appTask.setStatus(AppTaskStatus.WAIT);
			appTask.setCategory(AppTaskCategory.INSTALL);
			appTask.setTaskId(taskId);
			appTaskDAO.save(appTask);
			
			// write timing info into db
			AppTaskTimingInfoDAO timingInfoDAO = DaoLocator.getAppTaskTimingInfoDAO();
			AppTaskTimingInfo timingInfo = new AppTaskTimingInfo();
			// Index 0 is never examined here. For phase statuses [1,1,0,1] the target is index 2;
			// for [1,1] the target is the last phase and the phase index is left unset; with one
			// phase or none, no timing row is saved.
			int targetPhaseIndex = 1;
			PhaseDesc targetPhaseDesc = null;
			List<PhaseDesc> phaseList = task.getPhaseDescs();
			// the first phase with status 0 is the target; otherwise the last phase examined is used
			for (int i=1;i<phaseList.size();i++) {
				PhaseDesc phaseDesc = phaseList.get(i);
				targetPhaseDesc = phaseDesc;
				int status = phaseDesc.getStatus();
				if (status == 0) {
					targetPhaseIndex = i;
					timingInfo.setTaskPhaseIndex(targetPhaseIndex);
					break;
				}
			}
			
			if(targetPhaseDesc!=null) {
				timingInfo.setTaskId(taskId);
				timingInfo.setCompleteTime(targetPhaseDesc.getCompleteTime());
				timingInfo.setTotalTime(targetPhaseDesc.getTime());
				timingInfo.setRunTime(targetPhaseDesc.getProgress());
				timingInfo.setStartTime((long) 0);
				timingInfo.setPauseTime((long) 0);
				timingInfoDAO.save(timingInfo);
			}
		}
	}

	/**
	 * Saves a NEW download report and hands it to TaskReportManager. Ids that getById cannot find
	 * are ignored.
	 */
	public void reportDownloadFinished(int taskId) {
		Task task = TaskManager.instance.getById(taskId);
		if (task != null) {
			TaskReport report = new TaskReport();
			report.setAction(ReportAction.DOWNLOAD);
			report.setCreateTime(DateUtils.formatCurrentDateTime());
			report.setOpTime(System.currentTimeMillis());
			report.setTaskId(taskId);
			report.setStatus(ReportStatus.NEW);
			report.setPackageName(task.getApkPackage());
			TaskReportDAO reportDAO = DaoLocator.getTaskReportDAO();
			reportDAO.save(report);
			TaskReportManager.getInstance().addTask(report);
		}
	}

	public void refreshTask() {
		ErrorUtils.error("refresh task");
		// On a new id list, three independent loaders are started and no order among their
		// callbacks is enforced here; a failure in any one leaves its earlier list unchanged.
		DataLoaderMgr.getTaskLoader().refresh(true,
				new RefreshCallback<TaskIdList>() {
					@Override
					public void onError() {
					}

					@Override
					public void call(TaskIdList obj) {
						mTaskIdList = obj;
						final int[] mNewTaskIds = mTaskIdList.getNewIds();
						final int[] mCompleteTaskIds = mTaskIdList.getFinished();
						final int[] mUnCompleteTaskIds = mTaskIdList
								.getInProcess();
						new TaskListLoader(mNewTaskIds).refresh(true,
								new RefreshCallback<ArrayList<Task>>() {
									@Override
									public void onError() {
									}

									@Override
									public void call(ArrayList<Task> obj) {
										mNewTasks = obj;
									}

								});
						new TaskListLoader(mCompleteTaskIds).refresh(true,
								new RefreshCallback<ArrayList<Task>>() {
									@Override
									public void onError() {
									}

									@Override
									public void call(ArrayList<Task> obj) {
										// Completed tasks no longer need timing rows, so theirs
										// are deleted right after the list is stored.
										mCompleteTasks = obj;
										tryDeleteTaskTimingInfos(mCompleteTasks);
									}

								});
						new TaskListLoader(mUnCompleteTaskIds).refresh(true,
								new RefreshCallback<ArrayList<Task>>() {

									@Override
									public void call(ArrayList<Task> obj) {
										mUnCompleteTasks = obj;
										if (mUnCompleteTasks != null && mUnCompleteTasks.size()>0) {
											// compareTasks runs first so that tasks it drops as
											// uninstalled, whose timing rows reportUninstall
											// deletes, are not saved again just below.
											compareTasks(mUnCompleteTasks);
											trySaveTaskTimingInfos(mUnCompleteTasks);   // write timing info to db
										}
									}

									@Override
									public void onError() {
									}

								});
					}
				});
	}
	
	/**
	 * A null list does nothing; a null DAO skips the batch delete.
	 */
	private void tryDeleteTaskTimingInfos(List<Task> completeTasks) {
		if(completeTasks!=null) {
			List<Integer> allTaskIdsCompleted = new ArrayList<Integer>();
			AppTaskTimingInfoDAO timingInfoDAO = DaoLocator.getAppTaskTimingInfoDAO();
			for(Task task: completeTasks) {
				allTaskIdsCompleted.add(task.getId());
			}
			if(timingInfoDAO!=null) {
				timingInfoDAO.deleteTaskTimingInfoByTaskIdsInBatch(allTaskIdsCompleted);
			}
		}	
	}

	// write timing info into DB.
	private void trySaveTaskTimingInfos(List<Task> inputTasks) {
		// tasks that already have a saved timing record are skipped
		Log.e("TaskManager","trySaveTaskTimingInfos, getAllTaskIdsSaved");
		// The saved ids are read before checkAndUpdatePhaseOfTasks writes, so rows it adds in this
		// call do not count as already saved.
		List<Integer> allTasksSaved = DaoLocator.getAppTaskTimingInfoDAO().getAllTaskIdsSaved();
		List<Integer> allTasksNeedSave = new ArrayList<Integer>();
		List<Task> allTaskNeedSave=new ArrayList<Task>();

		
		checkAndUpdatePhaseOfTasks(inputTasks);
		
		for(Task tmpTask:inputTasks) {
			allTasksNeedSave.add(tmpTask.getId());
		}
		int i,j;
		// Index i matches inputTasks because the id list was built in the same order. For input
		// ids [5,7] with saved [7], id 5 runs j to 1, equal to the size, so task 5 is queued; id 7
		// breaks at j=0 and is skipped.
		for(i=0;i<allTasksNeedSave.size();i++) {
			Log.e("TaskManager","trySaveTaskTimingInfos, inputTaskIds.get: "+allTasksNeedSave.get(i));
			for(j=0;j<allTasksSaved.size();j++) {
				Log.e("TaskManager","trySaveTaskTimingInfos, allTasksSaved.get("+j+") :"+allTasksSaved.get(j));
				if(allTasksNeedSave.get(i).intValue()==allTasksSaved.get(j).intValue()) {
					break;
				}
			}
			Log.e("TaskManager","trySaveTaskTimingInfos, J: "+j+" allTasksSaved.size: "+allTasksSaved.size());
			if(j==allTasksSaved.size()) {
				// can not find a match 
				Log.e("TaskManager","trySaveTaskTimingInfos, add to need save task: "+allTasksNeedSave.get(i));
				allTaskNeedSave.add(inputTasks.get(i));
			}
		}
		
		doSaveTaskTimingInfo(allTaskNeedSave);
	}

	/**
	 * For each task whose phases from index 1 onward include one with status 0, the first such
	 * phase gives a row with only task id, phase index and total time; tasks without one add
	 * nothing, and the batch save still runs with an empty list.
	 */
	private void checkAndUpdatePhaseOfTasks(List<Task> inputTasks) {
		Log.e("TaskManager","checkAndUpdatePhaseOfTasks,");
		AppTaskTimingInfoDAO timingInfoDAO = DaoLocator.getAppTaskTimingInfoDAO();
		List<AppTaskTimingInfo> listInTiming = new ArrayList<AppTaskTimingInfo>();
		
		for(Task task:inputTasks) {
			AppTaskTimingInfo timingInfo = new AppTaskTimingInfo();
		
			List<PhaseDesc> phaseList = task.getPhaseDescs();
			
			for (int i=1;i<phaseList.size();i++) {
				PhaseDesc phaseDesc = phaseList.get(i);
				int status = phaseDesc.getStatus();
				if (status == 0) {
					timingInfo.setTaskPhaseIndex(i);
					timingInfo.setTaskId(task.getId());
					timingInfo.setTotalTime(phaseDesc.getTime());
					listInTiming.add(timingInfo);
					break;
				}
			}
		}
		
		timingInfoDAO.saveTaskTimingInfosInBatch(listInTiming);
	}
	
	/**
	 * Unlike beginInstall this scan starts at index 0. For statuses [1,0,1] the phase index is 1;
	 * if no phase has status 0, the last phase supplies the times and the index is left unset; a
	 * task with no phases adds no row.
	 */
	private void doSaveTaskTimingInfo(List<Task> inputTasks) {
		AppTaskTimingInfoDAO timingInfoDAO = DaoLocator.getAppTaskTimingInfoDAO();
		List<AppTaskTimingInfo> listInTiming = new ArrayList<AppTaskTimingInfo>();
		
		for(Task task:inputTasks) {
			// write timing info into db
			AppTaskTimingInfo timingInfo = new AppTaskTimingInfo();
			int targetPhaseIndex = 0;
			PhaseDesc targetPhaseDesc = null;
			List<PhaseDesc> phaseList = task.getPhaseDescs();
			
			// the first phase with status 0 is the target; otherwise the last phase examined is used
			for (int i=0;i<phaseList.size();i++) {
				PhaseDesc phaseDesc = phaseList.get(i);
				targetPhaseDesc = phaseDesc;
				int status = phaseDesc.getStatus();
				if (status == 0) {
					targetPhaseIndex = i;
					timingInfo.setTaskPhaseIndex(targetPhaseIndex);
					break;
				}
			}
			
			if(targetPhaseDesc!=null) {
				Log.e("TaskManager","trySaveTaskTimingInfos, targetPhaseDesc.getCompleteTime: "+targetPhaseDesc.getCompleteTime());
				Log.e("TaskManager","trySaveTaskTimingInfos, targetPhaseDesc.getTotalTime: "+targetPhaseDesc.getTime());
				Log.e("TaskManager","trySaveTaskTimingInfos, targetPhaseDesc.getTaskPhaseIndex: "+timingInfo.getTaskPhaseIndex());
				Log.e("TaskManager","trySaveTaskTimingInfos, targetPhaseDesc.getProgress: "+targetPhaseDesc.getProgress());
				timingInfo.setTaskId(task.getId());
				timingInfo.setCompleteTime(targetPhaseDesc.getCompleteTime());
				timingInfo.setTotalTime(targetPhaseDesc.getTime());
				timingInfo.setRunTime(targetPhaseDesc.getProgress());
				timingInfo.setStartTime((long) 0);
				timingInfo.setPauseTime((long) 0);
				Log.e("TaskManager","trySaveTaskTimingInfos, appTaskTimingInfo.getRunTime: "+timingInfo.getRunTime());
				listInTiming.add(timingInfo);
			}
		}
		
		timingInfoDAO.saveTaskTimingInfosInBatch(listInTiming);
	}

	/**
	 * Synchronized because the iterator field is shared with compareTask; only install infos whose
	 * IMEI equals the device's, ignoring case, are compared.
	 */
	private synchronized void compareTasks(List<Task> unCompleteTasks) {
		if (unCompleteTasks == null || unCompleteTasks.size() <= 0) {
			return;
		}
		iterator = unCompleteTasks.iterator();
		while (iterator.hasNext()) {
			
			Task task = iterator.next();
			List<InstallInfo> installInfos = task.getInstallInfos();
			if (installInfos == null || installInfos.size() <= 0) {
				continue;
			}
			for (InstallInfo installInfo : installInfos) {
				if (DeviceUtils.getImei().equalsIgnoreCase(
						installInfo.getImei())) {
					compareTask(task, installInfo);
				}
			}
		}
	}

	/**
	 * A package counts as installed when a PackageInfo is found. If its first install time differs
	 * from the recorded one, for example 2000 against 1000, an uninstall is reported and an
	 * install record is still tried.
	 */
	private void compareTask(Task task, InstallInfo installInfo) {
		PackageInfo packageInfo = PackageControler.getPackageInfo(
				Global.getContext(), task.getApkPackage());
		boolean installed = packageInfo == null ? false : true;
		if (installed) {
			if (packageInfo.firstInstallTime != installInfo.getInstallTime()) {
				reportUninstall(task);
			}
			tryToAddInstallRecord(task, installInfo);
		} else {
			// Removal uses the iterator only when the task belongs to mUnCompleteTasks, the list
			// refreshTask passes to compareTasks.
			if (null != mUnCompleteTasks && mUnCompleteTasks.contains(task) && iterator != null) {
				iterator.remove();
			}
			reportUninstall(task);
		}
	}

	/**
	 * An install record is created only when no CONFIRMED install for the package is found, so
	 * repeated refreshes add one record at most; its op time is the recorded install time rather
	 * than now.
	 */
	private void tryToAddInstallRecord(Task task, InstallInfo installInfo) {
		AppTaskDAO appTaskDAO = DaoLocator.getAppTaskDAO();
		if (appTaskDAO == null || task == null) {
			return;
		}
		AppTask appTask = appTaskDAO.getTask(AppTaskCategory.INSTALL,AppTaskStatus.CONFIRMED, task.getApkPackage(),0L);
		if (appTask == null) {
			appTask = new AppTask();
			appTask.setPackageName(task.getApkPackage());
			appTask.setCreateTime(DateUtils.formatCurrentDateTime());
			appTask.setOpTime(installInfo.getInstallTime());
			appTask.setStatus(AppTaskStatus.CONFIRMED);
			appTask.setCategory(AppTaskCategory.INSTALL);
			appTask.setTaskId(task.getId());
			appTaskDAO.save(appTask);
		}

	}

	/**
	 * Saves a WAIT uninstall record and then deletes the task's timing rows.
	 */
	private void reportUninstall(Task task) {
		AppTaskDAO appTaskDAO = DaoLocator.getAppTaskDAO();
		AppTask appTask = new AppTask();
		appTask.setPackageName(task.getApkPackage());
		appTask.setCreateTime(DateUtils.formatCurrentDateTime());
		appTask.setOpTime(System.currentTimeMillis());
		appTask.setStatus(AppTaskStatus.WAIT);
		appTask.setTaskId(task.getId());
		appTask.setCategory(AppTaskCategory.UNINSTALL);
		appTaskDAO.save(appTask);
		
		// delete timing info from db
		AppTaskTimingInfoDAO timingInfoDAO = DaoLocator.getAppTaskTimingInfoDAO();
		timingInfoDAO.deleteTaskTimingInfoByTaskId(task.getId());
	}
	
	
	public void refreshDailyTask(){
		ErrorUtils.error("refresh daily task");
		// A failed refresh leaves the previous daily list in place.
		DataLoaderMgr.getDailyTaskLoader().refresh(true, new RefreshCallback<ArrayList<DailyTask>>() {

			@Override
			public void call(ArrayList<DailyTask> obj) {
				dailyTaskList = obj;
			}

			@Override
			public void onError() {
				
			}
		} );
	}
	
	
	/**
	 * Returns the first daily task of the given type, or null when the list is empty or none
	 * matches.
	 */
	public DailyTask getDailyTask(DailyTask.Type taskType){
		if(dailyTaskList == null || dailyTaskList.size() == 0)
			return null;
		for(DailyTask dTask : dailyTaskList){
			if(dTask.getType() == taskType)
				return dTask;
		}
		return null;
	}
}
