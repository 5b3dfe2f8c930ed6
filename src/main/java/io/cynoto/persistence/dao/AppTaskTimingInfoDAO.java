/*
 * Stores timing rows for app tasks, each tagged with a task id, phase index and start time, and
 * answers per-task queries over them. getContentValues and getObjectFromCursor map rows to and
 * from AppTaskTimingInfo for the AbstractDAO helpers such as listObjectsBySelection. The current
 * phase of a task is its highest stored phase index, and the total-time and run-time queries look
 * that up first, then filter rows by task and phase. Single rows are found by start time alone, so
 * lookups and updates check that exactly one row matches and that it belongs to the expected task.
 */
package io.cynoto.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.cynoto.persistence.model.AppTaskTimingInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AppTaskTimingInfoDAO extends AbstractDAO<AppTaskTimingInfo> {
    /**
     * Returned by getCorrectPhaseForTask when a task has no rows. Real phase indexes are expected
     * to be above it, which getTotalTimeForCurrentPhaseOfTask tests with >.
     */
    private static final int INVALIDE_PHASE = -1;
	private static final String TABLE_NAME = "app_task_timing_info";
	
	private static final String COL_TASK_ID = "task_id";
	private static final String COL_TASK_PHASE_INDEX = "task_phase_index";
	private static final String COL_TOTAL_TIME = "total_time";
	private static final String COL_START_TIME = "start_time";
	private static final String COL_RUN_TIME = "run_time";
	private static final String COL_PAUSE_TIME = "pause_time";
	private static final String COL_COMPL_TIME = "complete_time";
	
	private static final String[] COLUMNS =
	{
		COL_TASK_ID, COL_TASK_PHASE_INDEX, COL_TOTAL_TIME, COL_START_TIME, 
		COL_RUN_TIME, COL_PAUSE_TIME, COL_COMPL_TIME,
	};
	
	public AppTaskTimingInfoDAO(Context context) {
		super(context, TABLE_NAME);
	}

	/**
	 * The table has no primary key or unique constraint, so the database does not stop two rows
	 * from sharing a start time; the start-time lookups below detect that case instead.
	 * complete_time is stored as TEXT while the other times are integers.
	 */
	protected static String getCreateStatment() 
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
		buffer.append(COL_TASK_ID).append(" INTEGER,");
		buffer.append(COL_TASK_PHASE_INDEX).append(" INTEGER,");
		buffer.append(COL_TOTAL_TIME).append(" INTEGER,");
		buffer.append(COL_START_TIME).append(" BIGINT,");
		buffer.append(COL_RUN_TIME).append(" INTEGER,");
		buffer.append(COL_PAUSE_TIME).append(" BIGINT,");
		buffer.append(COL_COMPL_TIME).append(" TEXT");
		buffer.append(")");
        return buffer.toString();
	}
	
	@Override
	protected ContentValues getContentValues(AppTaskTimingInfo appTaskTimingInfo) {
		ContentValues values = new ContentValues();
		values.put(AppTaskTimingInfoDAO.COL_TASK_ID, appTaskTimingInfo.getTaskId());
		values.put(AppTaskTimingInfoDAO.COL_TASK_PHASE_INDEX, appTaskTimingInfo.getTaskPhaseIndex());
		values.put(AppTaskTimingInfoDAO.COL_TOTAL_TIME, appTaskTimingInfo.getTotalTime());
		values.put(AppTaskTimingInfoDAO.COL_START_TIME, appTaskTimingInfo.getStartTime());
		values.put(AppTaskTimingInfoDAO.COL_RUN_TIME, appTaskTimingInfo.getRunTime());
		values.put(AppTaskTimingInfoDAO.COL_PAUSE_TIME, appTaskTimingInfo.getPauseTime());
		values.put(AppTaskTimingInfoDAO.COL_COMPL_TIME, appTaskTimingInfo.getCompleteTime());
		return values;
	}

	/**
	 * Columns are found by name with getColumnIndex, so the cursor's column order does not matter,
	 * but every column in COLUMNS must be present in it.
	 */
	@Override
	protected AppTaskTimingInfo getObjectFromCursor(Cursor cursor) {
		AppTaskTimingInfo appTaskTimingInfo = new AppTaskTimingInfo();
		Integer taskId = cursor.getInt(cursor.getColumnIndex(AppTaskTimingInfoDAO.COL_TASK_ID));
		Integer taskPhaseIndex = cursor.getInt(cursor.getColumnIndex(AppTaskTimingInfoDAO.COL_TASK_PHASE_INDEX));
		int totalTime = cursor.getInt(cursor.getColumnIndex(AppTaskTimingInfoDAO.COL_TOTAL_TIME));
		long startTime = cursor.getLong(cursor.getColumnIndex(AppTaskTimingInfoDAO.COL_START_TIME));
		int runTime = cursor.getInt(cursor.getColumnIndex(AppTaskTimingInfoDAO.COL_RUN_TIME));
		long pauseTime = cursor.getLong(cursor.getColumnIndex(AppTaskTimingInfoDAO.COL_PAUSE_TIME));
		String completeTime = cursor.getString(cursor.getColumnIndex(AppTaskTimingInfoDAO.COL_COMPL_TIME));
        
		appTaskTimingInfo.setTaskId(taskId);
		appTaskTimingInfo.setTaskPhaseIndex(taskPhaseIndex);
		appTaskTimingInfo.setTotalTime(totalTime);
		appTaskTimingInfo.setStartTime(startTime);
		appTaskTimingInfo.setRunTime(runTime);
		appTaskTimingInfo.setPauseTime(pauseTime);
		appTaskTimingInfo.setCompleteTime(completeTime);
        return appTaskTimingInfo;
	}
	
	@Override
	protected String[] getColumns() {
		return COLUMNS;
	}

	/**
	 * Returns the single row whose start_time equals startTime, or null when there is none. More
	 * than one match, or one match with a different task id, throws RuntimeException instead of
	 * picking a row.
	 */
	public synchronized AppTaskTimingInfo getAppTaskTimingInfoByStartTime(int taskId, long startTime) throws RuntimeException {
		AppTaskTimingInfo appTaskTimingInfo = null;
		List<AppTaskTimingInfo> appTaskTimingInfos = listObjectsByNameValue(COL_START_TIME, startTime);
		int size = appTaskTimingInfos.size();
		if (size == 1) {
			if (taskId == appTaskTimingInfos.get(0).getTaskId()) {
				appTaskTimingInfo = appTaskTimingInfos.get(0);
			} else {
				throw new RuntimeException("The task id of the returned AppTaskTimingInfo is not right");
			}
		} else if (size > 1) {
			throw new RuntimeException("AppTaskTimingInfo more than expected!");
		}
		return appTaskTimingInfo;
	}
	
	/**
	 * Overwrites every column of the row found by start time and returns the number of rows
	 * updated. Nothing is written and 0 is returned unless exactly one row has that start time and
	 * it has the same task id; that check is what lets the WHERE clause on start_time alone touch
	 * just that row.
	 */
	public synchronized int updateSingleRow(AppTaskTimingInfo appTaskTimingInfo) {
		int updatedRowsCount = 0;
		List<AppTaskTimingInfo> appTaskTimingInfos = listObjectsByNameValue(COL_START_TIME, appTaskTimingInfo.getStartTime());
		int size = appTaskTimingInfos.size();
		if (size == 1) {
			if (appTaskTimingInfo.getTaskId() == appTaskTimingInfos.get(0).getTaskId()) {
				ContentValues contentValues = getContentValues(appTaskTimingInfo);
				SQLiteDatabase db = getWritableDatabase();
				updatedRowsCount = db.update(TABLE_NAME, contentValues, COL_START_TIME + "=" + appTaskTimingInfo.getStartTime(), null);
				db.close();
			}
		}
		
		return updatedRowsCount;
	}
	
	private int selectCorrectPhaseForTask(int taskId) {
		String selection = "{0} = {1,number,#}";
		selection = MessageFormat.format(selection, COL_TASK_ID, taskId);
		String orderBy = COL_TASK_PHASE_INDEX + " DESC";
		List<AppTaskTimingInfo> appTaskTimingInfos = listObjectsBySelection(selection, orderBy);
		return appTaskTimingInfos.size() > 0 ? appTaskTimingInfos.get(0).getTaskPhaseIndex() : AppTaskTimingInfoDAO.INVALIDE_PHASE;
	}
	
	/**
	 * Gives the highest phase index stored for the task: rows are sorted by phase index descending
	 * and the first is taken, so phases 0, 1 and 2 give 2. A task with no rows gives
	 * INVALIDE_PHASE. The {1,number,#} pattern writes the id without grouping separators, as 12345
	 * rather than 12,345.
	 */
	public synchronized int getCorrectPhaseForTask(int taskId) {
		String selection = "{0} = {1,number,#}";
		selection = MessageFormat.format(selection, COL_TASK_ID, taskId);
		String orderBy = COL_TASK_PHASE_INDEX + " DESC";
		List<AppTaskTimingInfo> appTaskTimingInfos = listObjectsBySelection(selection, orderBy);
		return appTaskTimingInfos.size() > 0 ? appTaskTimingInfos.get(0).getTaskPhaseIndex() : AppTaskTimingInfoDAO.INVALIDE_PHASE;
	}
	
	/**
	 * Returns the total_time of the first row in the task's current phase whose total_time is
	 * above 0. It returns 0 when the task has no rows or no such row exists. Which row is first
	 * among several is left to the query's default order.
	 */
	public synchronized int getTotalTimeForCurrentPhaseOfTask(int taskId) {
		int currentPhaseIndex = getCorrectPhaseForTask(taskId);
		
		Log.e("AppTaskTimingInfoDAO", "getTotalTimeForCurrentPhaseOfTask, taskId: " + taskId + " phaseIndex: " + currentPhaseIndex);

		if (currentPhaseIndex > AppTaskTimingInfoDAO.INVALIDE_PHASE) {
			String selection = "{0} = {1} and {2} = {3} and {4} > {5}";
			// Ids are passed as strings so MessageFormat inserts them unchanged, since a plain {1}
			// with an int goes through the default number format, which can add grouping
			// separators.
			selection = MessageFormat.format(selection, COL_TASK_ID, taskId + "", COL_TASK_PHASE_INDEX, currentPhaseIndex + "", COL_TOTAL_TIME, 0);

			List<AppTaskTimingInfo> appTaskTimingInfos = listObjectsBySelection(selection);
			
			Log.e("AppTaskTimingInfoDAO", "getTotalTimeForCurrentPhaseOfTask, appTaskTimingInfos.size(): " + appTaskTimingInfos.size());

			return appTaskTimingInfos.size() > 0 ? appTaskTimingInfos.get(0).getTotalTime() : 0;
		} else {
			return 0;
		}
	}
	
	/**
	 * Sums run_time over all rows of the task's highest phase, so run times 30 and 45 give 75.
	 * With no rows the phase is -1, and the query then matches only rows stored with phase -1,
	 * usually giving 0.
	 */
	public synchronized int getSumRuntimeForCurrentPhaseOfTask(int taskId) {
		int currentPhaseIndex = getCorrectPhaseForTask(taskId);
		String selection = "{0} = {1} and {2} = {3}";
		selection = MessageFormat.format(selection, COL_TASK_ID, taskId + "", COL_TASK_PHASE_INDEX, currentPhaseIndex + "");
		
		Log.e("AppTaskTimingInfoDAO", "getSumRuntimeForCurrentPhaseOfTask, taskId: " + taskId + " phaseIndex: " + currentPhaseIndex);

		List<AppTaskTimingInfo> appTaskTimingInfos = listObjectsBySelection(selection);
		int totalRuntime = 0;
		
		Log.e("AppTaskTimingInfoDAO", "appTaskTimingInfos.size(): " + appTaskTimingInfos.size());

		for(AppTaskTimingInfo appTaskTimingInfo : appTaskTimingInfos) {
			
			Log.e("AppTaskTimingInfoDAO", "totalRuntime: " + totalRuntime);

			totalRuntime += appTaskTimingInfo.getRunTime();
		}
		
		Log.e("AppTaskTimingInfoDAO", "getSumRuntimeForCurrentPhaseOfTask, taskId: " + taskId + " phaseIndex: " + currentPhaseIndex);

		return totalRuntime;
	}
	
	/**
	 * Sums run_time for the given phase of the task. A phase above the task's highest stored phase
	 * gives 0 without a query: with highest phase 2, phaseIndex 3 gives 0 and phaseIndex 1 sums
	 * the phase 1 rows.
	 */
	public synchronized int getSumRuntimeForCurrentPhaseOfTask(int taskId, int phaseIndex) {
		int totalRuntime = 0;
		int currentPhaseIndex = getCorrectPhaseForTask(taskId);
		if (phaseIndex <= currentPhaseIndex) {
			String selection = "{0} = {1} and {2} = {3}";
			selection = MessageFormat.format(selection, COL_TASK_ID, taskId + "", COL_TASK_PHASE_INDEX, phaseIndex + "");
			
			Log.e("AppTaskTimingInfoDAO", "getSumRuntimeForCurrentPhaseOfTask, taskId: " + taskId + " phaseIndex: " + phaseIndex);

			List<AppTaskTimingInfo> appTaskTimingInfos = listObjectsBySelection(selection);

			Log.e("AppTaskTimingInfoDAO", "appTaskTimingInfos.size(): " + appTaskTimingInfos.size());

			for(AppTaskTimingInfo appTaskTimingInfo : appTaskTimingInfos) {
				
				Log.e("AppTaskTimingInfoDAO", "totalRuntime: " + totalRuntime);

				totalRuntime += appTaskTimingInfo.getRunTime();
			}
			
			Log.e("AppTaskTimingInfoDAO", "getSumRuntimeForCurrentPhaseOfTask, taskId: " + taskId + " phaseIndex: " + phaseIndex);

		}
		return totalRuntime;
	}
	
	/**
	 * Lists each distinct task id that has at least one row. The query groups by task_id, so a
	 * task with five rows appears once, and the order of the ids is not set.
	 */
	public synchronized List<Integer> getAllTaskIdsSaved() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[]{COL_TASK_ID}, null, null, COL_TASK_ID, null, null);

		List<Integer> taskIds = new ArrayList<Integer>(cursor.getCount());
		
		while(cursor.moveToNext()) {
			Log.e("AppTaskTimingInfoDAO", "getAllTaskIdsSaved, taskId: " + cursor.getInt(cursor.getColumnIndex(COL_TASK_ID)));

			taskIds.add(cursor.getInt(cursor.getColumnIndex(COL_TASK_ID)));
		}
		cursor.close();
		db.close();
		
		return taskIds;
	}
	
	public synchronized void saveTaskTimingInfosInBatch(List<AppTaskTimingInfo> appTaskTimingInfos) {
		batchSave(appTaskTimingInfos);
	}
	
	public synchronized void deleteTaskTimingInfoByTaskId(int taskId) {
		deleteByNameValue(COL_TASK_ID, taskId);
	}
	
	/**
	 * Deletes all rows of each listed task over one connection, with one DELETE per id. An empty
	 * list opens and closes the database without deleting, and an id with no rows deletes nothing.
	 */
	public synchronized void deleteTaskTimingInfoByTaskIdsInBatch(List<Integer> taskIds) {
		SQLiteDatabase db = getWritableDatabase();
		for(Integer taskId: taskIds) {
			String selection = COL_TASK_ID + "=" + taskId;
			db.delete(TABLE_NAME, selection, null);	
		}
		db.close();
	}
}
