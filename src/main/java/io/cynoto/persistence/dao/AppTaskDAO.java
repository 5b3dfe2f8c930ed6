/*
 * Stores app install and uninstall tasks in the app_task table of the shared database and looks
 * them up by status, package, category and operation time. getCreateStatment supplies the schema
 * to AbstractDAO's create and upgrade code, and the two mapping methods convert between AppTask
 * objects and rows by the same column names. Queries combine MessageFormat-built clauses, where
 * op_time is inlined as a plain number, with bound arguments for package, category and status
 * text. The single-task lookups return the newest matching row by _ID.
 */
package io.cynoto.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.cynoto.constants.persistence.AppTaskCategory;
import io.cynoto.constants.persistence.AppTaskStatus;
import io.cynoto.constants.persistence.ReportStatus;
import io.cynoto.persistence.model.AppTask;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AppTaskDAO extends AbstractDAO<AppTask> {
    private static final String TABLE_NAME = "app_task";
    private static final String COL_TASK_ID = "task_id";
    private static final String COL_PACKAGE_NAME = "package_name";
    private static final String COL_OP_TIME = "op_time";
    private static final String COL_STATUS = "status";
    private static final String COL_CATEGORY = "category";
    private static final String COL_RESOURCE_ID = "resource_id";
    /**
     * Projection used by every query here; getObjectFromCursor reads columns by name, so this
     * order only sets the cursor layout.
     */
    private static final String[] COLUMNS = new String[] { 
        COL_ID, COL_TASK_ID, COL_RESOURCE_ID, COL_CATEGORY, COL_PACKAGE_NAME,
        COL_OP_TIME, COL_STATUS, COL_CREATE_TIME };
    
    public AppTaskDAO(Context context) {
        super(context, TABLE_NAME);
    }

    /**
     * IF NOT EXISTS makes running this against a database that already has the table a no-op.
     */
    protected static String getCreateStatment() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ")
            .append(TABLE_NAME).append("(")
            .append(COL_ID).append(" INTEGER PRIMARY KEY autoincrement,")
            .append(COL_TASK_ID).append(" INTEGER,")
            .append(COL_RESOURCE_ID).append(" INTEGER,")
            .append(COL_CATEGORY).append(" TEXT,")
            .append(COL_PACKAGE_NAME).append(" TEXT,")
            .append(COL_OP_TIME).append(" INTEGER,")
            .append(COL_STATUS).append(" TEXT,")
            .append(COL_CREATE_TIME).append(" TEXT")
            .append(")");
        return sb.toString();
    }

    @Override
    protected ContentValues getContentValues(AppTask obj) {
        ContentValues values = new ContentValues();
        values.put(COL_TASK_ID, obj.getTaskId());
        values.put(COL_RESOURCE_ID, obj.getResourceId());
        values.put(COL_PACKAGE_NAME, obj.getPackageName());
        // Category and status are stored as their toString text, the form the queries below
        // compare against; a null category or status throws here.
        values.put(COL_CATEGORY, obj.getCategory().toString());
        values.put(COL_OP_TIME, obj.getOpTime());
        values.put(COL_CREATE_TIME, obj.getCreateTime());
        values.put(COL_STATUS, obj.getStatus().toString());
        return values;
    }

    @Override
    protected AppTask getObjectFromCursor(Cursor cursor) {
        AppTask appTask = new AppTask();
        Integer id = cursor.getInt(cursor.getColumnIndex(COL_ID));
        Integer taskId = cursor.getInt(cursor.getColumnIndex(COL_TASK_ID));
        Integer resourceId = cursor.getInt(cursor.getColumnIndex(COL_RESOURCE_ID));
        String packageName = cursor.getString(cursor.getColumnIndex(COL_PACKAGE_NAME));
        String category = cursor.getString(cursor.getColumnIndex(COL_CATEGORY));
        long opTime = cursor.getLong(cursor.getColumnIndex(COL_OP_TIME));
        String createTime = cursor.getString(cursor.getColumnIndex(COL_CREATE_TIME));
        String status = cursor.getString(cursor.getColumnIndex(COL_STATUS));
        
        appTask.setId(id);
        appTask.setTaskId(taskId);
        appTask.setResourceId(resourceId);
        appTask.setPackageName(packageName);
        // setCategory and setStatus receive the stored text, the reverse of the toString used when
        // saving.
        appTask.setCategory(category);
        appTask.setOpTime(opTime);
        appTask.setStatus(status);
        appTask.setCreateTime(createTime);
        
        return appTask;
    }
    
    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    /**
     * 根据上报状态删除记录
     * 
     * @param status
     */
    synchronized public void deleteByStatus(ReportStatus status) {
        // Deletes rows whose status text equals status.toString(), passed as a bound argument.
        deleteByNameValue(COL_STATUS, status.toString());
    }
    
    /**
     * 列出操作时间晚于指定时间的已确认任务
     * 
     * @return 所有已确认任务的列表
     */
    synchronized public List<AppTask> listConfirmedTaskByOpTime(long opTime) {
        // The status is inlined in double quotes, and op_time goes through {3,number,#}, which
        // prints the long without grouping, e.g. 123456789 rather than 123,456,789. Only rows with
        // op_time strictly after the given time match.
        String selection = MessageFormat.format("{0} = \"{1}\" and {2} > {3,number,#}",
                COL_STATUS, AppTaskStatus.CONFIRMED, COL_OP_TIME, opTime);
        return listObjectsBySelection(selection);
    }

    /**
     * 根据包名和操作时间取得安装任务对象
     * 
     * @param packageName
     * @param opTime
     * @return
     */
    synchronized public AppTask getInstallTaskByPackageAndOpTime(String packageName, long opTime) {
        return getTaskByPackageAndOpTime(AppTaskCategory.INSTALL, packageName, opTime);
    }
    
    /**
     * 根据包名和操作时间取得卸载任务对象
     * 
     * @param packageName
     * @param opTime
     * @return
     */
    synchronized public AppTask getUninstallTaskByPackageAndOpTime(String packageName, long opTime) {
        return getTaskByPackageAndOpTime(AppTaskCategory.UNINSTALL, packageName, opTime);
    }
    
    /**
     * 根据任务类别、包名以及操作时间取得最新的任务对象
     * 
     * @param packageName
     * @param opTime
     * @return
     */
    synchronized public AppTask getTaskByPackageAndOpTime(AppTaskCategory category, String packageName, long opTime) {
        // Package and category are bound to the ? placeholders in order, so package names need no
        // quoting. Ordering by _ID DESC puts the most recently inserted match first, and null is
        // returned when nothing matches.
        String selection = MessageFormat.format(
                "{0} = ? and {1} > {2,number,#} and {3} = ?",
                COL_PACKAGE_NAME, COL_OP_TIME, opTime, COL_CATEGORY);
        String orderBy = COL_ID + " DESC";
        List<AppTask> tasks = listTasks(selection,
                new String[] { packageName, category.toString() }, orderBy);
        
        return tasks != null && tasks.size() > 0 ? tasks.get(0) : null;
    }
    
    /**
     * 根据任务类别、任务状态、包名以及操作时间取得最新的任务对象
     * 
     * @param packageName
     * @param opTime
     * @return
     */
    synchronized public AppTask getTask(AppTaskCategory category, AppTaskStatus status, String packageName, long opTime) {
        // Same lookup as getTaskByPackageAndOpTime with a status filter added; the three arguments
        // must stay in placeholder order: package, category, status.
        String selection = MessageFormat.format(
                "{0} = ? and {1} > {2,number,#} and {3} = ? and {4} = ?",
                COL_PACKAGE_NAME, COL_OP_TIME, opTime, COL_CATEGORY, COL_STATUS);
        String orderBy = COL_ID + " DESC";
        List<AppTask> tasks = listTasks(selection,
                new String[] { packageName, category.toString(), status.toString() }, orderBy);
        
        return tasks != null && tasks.size() > 0 ? tasks.get(0) : null;
    }

    /**
     * Unlike AbstractDAO's listing, this takes bound arguments with a custom order and returns a
     * fresh ArrayList, empty when no row matches.
     */
    private List<AppTask> listTasks(String selection, String[] selectionArgs, String orderBy) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, getColumns(), selection, selectionArgs, null, null,
                orderBy);
        List<AppTask> tasks = new ArrayList<AppTask>(cursor.getCount());
        while (cursor.moveToNext()) {
            tasks.add(getObjectFromCursor(cursor));
        }
        cursor.close();
        db.close();
        return tasks;
    }

    /**
     * 列出操作时间早于指定时间的、处于等待状态的卸载任务
     * 
     * @param installTime 操作时间
     * @return
     */
    synchronized public List<AppTask> listWaitUninstallTasksByOpTime(long installTime) {
        // Matches waiting uninstall tasks whose op_time is strictly before installTime, with both
        // status and category inlined as quoted text.
        String selection = MessageFormat.format("{0} = \"{1}\" and {2} < {3,number,#} and {4}=\"{5}\"",
                COL_STATUS, AppTaskStatus.WAIT, COL_OP_TIME, installTime,
                COL_CATEGORY, AppTaskCategory.UNINSTALL.toString());
        return listObjectsBySelection(selection);
    }
    
    /**
     * 根据软件包名删除数据
     * 
     * @param packageName
     */
    synchronized public void deleteByPackage(String packageName) {
    	// Removes every task row for the package, of any category or status.
    	deleteByNameValue(COL_PACKAGE_NAME, packageName);
    }
}
