/*
 * Maps TaskReport objects to and from rows of the SQLite table task_report, building on
 * AbstractDAO, which is given the table name and the hooks defined here. getCreateStatment
 * supplies the table DDL, getContentValues turns a report into a row, and getObjectFromCursor
 * turns a row back into a report, with action and status kept as text. The extra queries select
 * and delete reports by ReportStatus, matching the same toString form that writing stores, and are
 * synchronized on the DAO instance.
 */
package io.cynoto.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.cynoto.constants.persistence.ReportStatus;
import io.cynoto.persistence.model.TaskReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 任务上报 DAO.
 * 
 */
public class TaskReportDAO extends AbstractDAO<TaskReport> {

    private static final String TABLE_NAME = "task_report";

    private static final String COL_ID = "_ID";

    private static final String COL_TASK_ID = "task_id";

    private static final String COL_DATA = "data";

    private static final String COL_ACTION = "action";

    private static final String COL_PACKAGE_NAME = "package_name";

    private static final String COL_OP_TIME = "op_time";

    private static final String COL_CREATE_TIME = "create_time";

    private static final String COL_STATUS = "status";

    private static final String COL_ERROR_COUNT = "error_count";

    private static final String COL_ERROR_MSG = "error_msg";

    /**
     * Projection used for every query; getObjectFromCursor looks each column up by name, so a
     * column dropped from this list would make getColumnIndex return -1 for it.
     */
    private static final String[] COLUMNS = {
                    COL_ID, COL_TASK_ID,
                    COL_ACTION, COL_PACKAGE_NAME, COL_OP_TIME, COL_DATA, COL_STATUS,
                    COL_ERROR_COUNT, COL_ERROR_MSG, COL_CREATE_TIME
    };

    /**
     * IF NOT EXISTS lets this statement run against a database that already has the table without
     * failing. _ID is an autoincrement key, so SQLite assigns ids and getContentValues never
     * writes one.
     */
    protected static String getCreateStatment() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ")
                        .append(TABLE_NAME).append("(")
                        .append(COL_ID)
                        .append(" INTEGER PRIMARY KEY autoincrement,")
                        .append(COL_TASK_ID).append(" INTEGER,")
                        .append(COL_DATA).append(" TEXT,")
                        .append(COL_ACTION).append(" TEXT,")
                        .append(COL_PACKAGE_NAME).append(" TEXT,")
                        .append(COL_OP_TIME).append(" TEXT,")
                        .append(COL_ERROR_COUNT).append(" INTEGER,")
                        .append(COL_ERROR_MSG).append(" TEXT,")
                        .append(COL_STATUS).append(" TEXT,")
                        .append(COL_CREATE_TIME).append(" TEXT")
                        .append(")");

        return sb.toString();
    }

    public TaskReportDAO(Context context) {
        super(context, TABLE_NAME);
    }

    @Override
    protected ContentValues getContentValues(TaskReport tp) {
        final ContentValues values = new ContentValues();
        values.put(COL_TASK_ID, tp.getTaskId());
        values.put(COL_DATA, tp.getData());
        values.put(COL_PACKAGE_NAME, tp.getPackageName());
        values.put(COL_ACTION, tp.getAction().getValue());
        values.put(COL_OP_TIME, tp.getOpTime());
        values.put(COL_ERROR_COUNT, tp.getErrorCount());
        values.put(COL_ERROR_MSG, tp.getErrorMsg());
        values.put(COL_CREATE_TIME, tp.getCreateTime());
        values.put(COL_STATUS, tp.getStatus().toString());
        return values;
    }

    @Override
    protected TaskReport getObjectFromCursor(Cursor c) {

        final TaskReport taskreport = new TaskReport();
        final Integer id = c.getInt(c.getColumnIndex(COL_ID));
        final Integer taskId = c.getInt(c.getColumnIndex(COL_TASK_ID));
        final String data = c.getString(c.getColumnIndex(COL_DATA));
        final String packageName = c.getString(c.getColumnIndex(COL_PACKAGE_NAME));
        final long opTime = c.getLong(c.getColumnIndex(COL_OP_TIME));
        final String createTime = c.getString(c.getColumnIndex(COL_CREATE_TIME));
        final String status = c.getString(c.getColumnIndex(COL_STATUS));
        final String errorMsg = c.getString(c.getColumnIndex(COL_ERROR_MSG));
        final Integer errorCount = c.getInt(c.getColumnIndex(COL_ERROR_COUNT));
        final String action = c.getString(c.getColumnIndex(COL_ACTION));
        taskreport.setId(id);
        taskreport.setTaskId(taskId);
        taskreport.setData(data);
        taskreport.setAction(action);
        taskreport.setPackageName(packageName);
        taskreport.setOpTime(opTime);
        taskreport.setStatus(status);
        taskreport.setCreateTime(createTime);
        taskreport.setErrorCount(errorCount);
        taskreport.setErrorMsg(errorMsg);
        return taskreport;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    /**
     * Matches on status.toString(), the same text getContentValues stores, and removes every row
     * with that status through AbstractDAO.deleteByNameValue.
     */
    public synchronized void deleteByStatus(ReportStatus status) {
        deleteByNameValue(COL_STATUS, status.toString());
    }

    /**
     * Returns the reports with the given status in ascending _ID order, which is insertion order
     * under the autoincrement key; an empty list when no row matches.
     */
    public synchronized List<TaskReport> listTaskByStatus(ReportStatus status) {

        final SQLiteDatabase db = getReadableDatabase();
        final StringBuilder selection = new StringBuilder();

        // The status text goes into the WHERE clause between single quotes, so a status whose
        // toString() is X gives status='X'.
        selection.append(COL_STATUS)
                        .append("='")
                        .append(status.toString()).append("'");

        final Cursor c = db.query(TABLE_NAME, COLUMNS, selection.toString(), null, null,
                        null, COL_ID);
        List<TaskReport> list;
        if (c == null) {
            // Collections.emptyList() is immutable, so callers must not add to the result in this
            // branch.
            list = Collections.emptyList();
            db.close();
        } else {
            // The list is sized from getCount(); moveToNext() starts before the first row, so the
            // loop visits each row once.
            list = new ArrayList<TaskReport>(c.getCount());
            while (c.moveToNext()) {
                TaskReport object = getObjectFromCursor(c);
                list.add(object);
            }
            // The cursor is closed before the database that produced it.
            c.close();
            db.close();
        }
        return list;
    }
}
