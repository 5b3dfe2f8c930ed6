/*
 * Base for SQLite DAOs that share one database file and version, each bound to its own table name.
 * Subclasses supply column names and the mapping between model objects, ContentValues and Cursor
 * rows. The base turns these into save, update, find, list, count and delete calls. Name and value
 * lookups go through one selection builder that inlines Integer values and binds any other value
 * as an argument. The save, update, find, delete, count and batch methods are synchronized per
 * instance, and each opens the database, runs its statement and closes it before returning.
 */
package io.cynoto.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.constants.InitilizeType;
import io.cynoto.global.Global;
import io.cynoto.initial.InitializerFactory;
import io.cynoto.persistence.model.BaseModel;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.utils.ErrorUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.StorageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO抽象基类
 * 
 * @param <T>
 */
public abstract class AbstractDAO<T extends BaseModel> extends SQLiteOpenHelper {
    /** 数据库名称 */
    public static final String DB_NAME = "cynoto";
    
    /** 数据库版本 */
    protected static final int DATABASE_VERSION = 4;
    
    protected static final String TABLE_PREFIX = null;
    /**
     * Primary key column name used by updateById, findById and deleteById.
     */
    protected static final String COL_ID = "_ID";
    protected static final String COL_CREATE_TIME = "create_time";

    /** 表名 */
    private String tableName;
    
    /**
     * 构造函数，默认使用数据库版本：{@value #DATABASE_VERSION}
     * 
     * @param context 上下文环境
     * @param tableName 子类创建数据表时使用的表名
     */
    public AbstractDAO(Context context, String tableName) {
        this(context, tableName, DATABASE_VERSION);
    }
    
    /**
     * 构造函数
     * 
     * @param context 上下文环境
     * @param tableName 子类创建数据表时使用的表名
     * @param version  数据库版本
     */
    public AbstractDAO(Context context, String tableName, int version) {
        // One database file per phone number, "cynoto_" plus the number. All DAO subclasses share
        // this file and its version.
        super(context, DB_NAME + "_" + Global.getPhoneNum(), null, version);
        this.tableName = tableName;
    }

    /**
     * SQLiteOpenHelper calls this once when the database file is first created, so it creates all
     * six tables no matter which DAO's tableName opened the file first.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	ErrorUtils.print("on create", "create begin " + tableName);
        db.execSQL(TaskReportDAO.getCreateStatment());
        db.execSQL(AppTaskDAO.getCreateStatment());
        db.execSQL(AppTaskTimingInfoDAO.getCreateStatment());
        db.execSQL(FreeWifiUnitDAO.getCreateStatment());
        db.execSQL(MessageDisplayTypeDAO.getCreateStatment());
        db.execSQL(MessageDAO.getCreateStatment());
        ErrorUtils.print("on create", "create end " + tableName);
    }

    /**
     * Steps are picked from the old and new versions: 1 to 2 adds three tables, 2 to 3 or later
     * adds the timing table, and 1 to 3 or later adds four. Going from 1 to 4 runs the
     * 1-to-3-or-later block and then the version 4 block, while 3 to 4 runs only the version 4
     * block.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
        	db.beginTransaction();
        	
        	if (newVersion == 2 && oldVersion == 1) {
        		db.execSQL(FreeWifiUnitDAO.getCreateStatment());
        		db.execSQL(MessageDisplayTypeDAO.getCreateStatment());
        		db.execSQL(MessageDAO.getCreateStatment());
        	}
        	
        	if (newVersion >= 3 && oldVersion == 2) {
        		db.execSQL(AppTaskTimingInfoDAO.getCreateStatment());
        	}
        	
        	if (newVersion >= 3 && oldVersion == 1) {
        		db.execSQL(AppTaskTimingInfoDAO.getCreateStatment());
        		db.execSQL(FreeWifiUnitDAO.getCreateStatment());
        		db.execSQL(MessageDisplayTypeDAO.getCreateStatment());
        		db.execSQL(MessageDAO.getCreateStatment());
        	}
        	
        	// Any upgrade landing on version 4 also clears app data and reruns the first-time
        	// initializer, while the transaction is still open.
        	if (newVersion == 4) {
        		BaseActivity.clearData();
        		InitializerFactory.getInitializer(InitilizeType.FIRST_TIME).call();
        	}
        	// Reached only without an SQLException. Otherwise endTransaction in finally rolls the
        	// upgrade back and the error is only logged, while other exception types propagate.
        	db.setTransactionSuccessful();
		} catch (SQLException e) {
			L.e("occurs error when call onUpgrade ---" + e.toString());
		} finally {
			db.endTransaction();
		}
    }
    
    /**
     * 保存
     * 
     * @param obj
     * @return 返回id
     */
    synchronized public long save(T obj) {
        ContentValues values = getContentValues(obj);

        SQLiteDatabase db = this.getWritableDatabase();
        L.e("AbstractDAO.save, values.toString: " + values.toString());
        long id = -1;
        
        try {
            // insertOrThrow raises an SQLException on a failed insert instead of returning -1, so
            // the catch below handles the failure.
            id = db.insertOrThrow(tableName, null, values);
        } catch (SQLException e) {
            e.printStackTrace();
            L.s("save.SQLException:" + e.getMessage());
            String errorMsg = ErrorUtils.getErrorMsg(e);
            // On failure the error text is posted silently as an error report, logged and written
            // to storage, and id stays -1.
            Map<String, Object> params = new HashMap<String, Object>(3);
            params.put("content", errorMsg);
            ApiGlobal.executeSilentApi(ApiType.TYPE_POST_ERROR_REPORT, params);
            ErrorUtils.error(e);
            StorageUtils.saveLog(errorMsg);
        } finally {
            db.close();
        }
        
        // The generated row id is written back into the model, so a failed insert leaves the
        // object with id -1.
        obj.setId((int) id);
        return id;
    }
    
    /**
     * 更新
     * 
     * @param obj
     * @return
     */
    synchronized public int updateById(T obj) {
        ContentValues values = getContentValues(obj);

        SQLiteDatabase db = getWritableDatabase();
        // The id is inlined into the WHERE clause, for example _ID=12; the result is the number of
        // rows changed, 0 when no row has that id.
        int affectedRows = db.update(tableName, values, COL_ID + "=" + obj.getId(), null);

        db.close();

        return affectedRows;
    }

    /**
     * 根据id查找
     * 
     * @param id
     * @return 返回对应的对象，如果没有找到则返回null
     */
    synchronized public T findById(Integer id) {
        return findObjectByNameValue(COL_ID, id);
    }
    
    /**
     * 根据id删除对象
     * 
     * @param id
     */
    synchronized public void deleteById(Integer id) {
        deleteByNameValue(COL_ID, id);
    }
    
    /**
     * 根据名值对删除记录
     * 
     * @param key 字段名
     * @param value 字段值
     */
    synchronized public void deleteByNameValue(String key, Object value) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        String selection = generateKVSelection(key, value);
        db.delete(tableName, selection, generateKVSelectionArgs(value));
        
        db.close();
    }
    
    /**
     * 获取记录总量
     * 
     * @return 总记录数
     */
    synchronized public int getCount() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("select count(*) from " + tableName, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        
        cursor.close();
        db.close();
        
        return count;
    }

    /**
     * 根据名值对查找一个对象
     * 
     * @param key 字段名
     * @param value 字段值
     * @return 找到的记录对象，如果没有找到则返回null
     */
    protected T findObjectByNameValue(String key, Object value) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selection = generateKVSelection(key, value);
        Cursor cursor = db.query(tableName, getColumns(), selection,
                generateKVSelectionArgs(value), null, null, null);
        T obj = null;
        // Only the first matching row is mapped; further matches are ignored, and no match returns
        // null.
        if (cursor.moveToFirst()) {
            obj = getObjectFromCursor(cursor);
        }

        cursor.close();
        db.close();
        
        return obj;
    }
    
    /**
     * 根据名值对列出对应的所有记录
     * 
     * @param key 字段名
     * @param value 字段值
     * @return 包含所有对象的列表
     */
    protected List<T> listObjectsByNameValue(String key, Object value) {
        String selection = generateKVSelection(key, value);
        return listObjectsBySelection(selection, generateKVSelectionArgs(value), null);
    }
    
    /**
     * 根据名值对列出对应的所有记录
     * 
     * @param key 字段名
     * @param value 字段值
     * @param operator 操作符
     * @return 包含所有对象的列表
     */
    protected List<T> listObjectsByNameValue(String key, Object value, String operator) {
        String selection = generateKVSelection(key, value, operator);
        return listObjectsBySelection(selection, generateKVSelectionArgs(value), null);
    }
    
    /**
     * 根据selection子句查找所有对象的列表
     * <p>
     * 如果语句条件为空，则会取出所有的数据。
     * 
     * @param selection
     * @return 返回所有对象的列表，当没有找到时返回空的列表。
     */
    protected List<T> listObjectsBySelection(String selection) {
        return listObjectsBySelection(selection, null);
    }
    
    /**
     * 根据selection子句查找所有对象的列表
     * <p>
     * 如果语句条件为空，则会取出所有的数据。
     * 
     * @param selection
     * @param orderBy ORDER BY语句
     * @return 返回所有对象的列表，当没有找到时返回空的列表。
     */
    protected List<T> listObjectsBySelection(String selection, String orderBy) {
        return listObjectsBySelection(selection, null, orderBy);
    }

    /**
     * Shared worker for the listing overloads: a null selection selects every row, and
     * selectionArgs fill any ? placeholders in order.
     */
    private List<T> listObjectsBySelection(String selection, String[] selectionArgs, String orderBy) {
        SQLiteDatabase db = this.getReadableDatabase();

        List<T> retList;
        Cursor cursor = db.query(tableName, getColumns(), selection, selectionArgs, null, null,
                orderBy);
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();

            // An empty result is Collections.emptyList(), which is immutable, so callers must not
            // add to it; a non-empty result is a new ArrayList sized to the row count.
            retList = Collections.emptyList();
        } else {
            retList = new ArrayList<T>(cursor.getCount());

            while (cursor.moveToNext()) {
                T obj = getObjectFromCursor(cursor);
                retList.add(obj);
            }
            cursor.close();
            db.close();
        }

        return retList;
    }

    /**
     * 获取列名列表
     * 
     * @return 包含列名的数组
     */
    protected abstract String[] getColumns();

    /**
     * 从cursor中读取数据并转换为相应的对象
     * 
     * @param cursor
     * @return
     */
    protected abstract T getObjectFromCursor(Cursor cursor);

    /**
     * 将对象转换为ContentValues对象
     * 
     * @param obj
     * @return
     */
    abstract ContentValues getContentValues(T obj);
    
    /**
     * 生成用于KV的selection子句
     * 
     * @param key
     * @param value
     * @param operator 操作符
     * @return
     */
    private String generateKVSelection(String key, Object value, String operator) {
        String selection;
        
        // Integer values go straight into the clause and need no argument, while any other value
        // becomes a ? placeholder. For key status and value WAIT this gives status=? with argument
        // WAIT; for key _ID and value 5 it gives _ID=5 with no arguments.
        if (value instanceof Integer) {
            selection = key + operator + value;
        } else {
            selection = key + operator + "?";
        }
        
        return selection;
    }

    /**
     * 生成与KV selection子句对应的参数
     * 
     * @param value
     * @return
     */
    private String[] generateKVSelectionArgs(Object value) {
        // Must mirror generateKVSelection: null for an Integer, otherwise a one-element array with
        // the value's string form, where a null value becomes the text null.
        return value instanceof Integer ? null : new String[] { String.valueOf(value) };
    }
    
    /**
     * 生成用于KV的selection子句
     * 
     * @param key
     * @param value
     * @return
     */
    private String generateKVSelection(String key, Object value) {
        return generateKVSelection(key, value, "=");
    }
    
    /**
     * 批量保存
     * 
     * @param objects 要保存的对象列表
     */
    synchronized public void batchSave(List<T> objects) { 
        SQLiteDatabase db = this.getWritableDatabase(); 
        // All inserts share one transaction, so an exception rolls back every row of the batch.
        db.beginTransaction();
        
        Long id;
        try {
			for (T obj : objects) {
				ContentValues values = getContentValues(obj);
				// insert returns -1 instead of throwing on a failed row, so that object gets id -1
				// and the batch still commits. An exception here leaves ids already set on earlier
				// objects even though their rows are rolled back.
				id = db.insert(tableName, null, values); 
				obj.setId(id.intValue()); 
			}
			db.setTransactionSuccessful(); 
		} catch (Exception e) {
			ErrorUtils.error(e);
		}
        db.endTransaction();
        db.close();
    }
}
