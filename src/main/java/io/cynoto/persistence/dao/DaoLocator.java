/*
 * Holds one shared instance of each DAO in static fields so callers can reach them without a
 * Context. init must run before any getter, since until then every getter returns null; calling
 * init again replaces every instance with one built on the new context.
 */
package io.cynoto.persistence.dao;

import android.content.Context;

public class DaoLocator {

	private static AppTaskDAO appTaskDAO;
	private static AppTaskTimingInfoDAO mAppTaskTimingInfoDAO;
	private static FreeWifiUnitDAO mFreeWifiUnitDAO;
	private static TaskReportDAO taskReportDAO;
	private static MessageDAO mMessageDAO;
	private static MessageDisplayTypeDAO mMsgDisplayTypeDAO;
	
	private DaoLocator() {}
	
	public static void init(Context context) {
		appTaskDAO = new AppTaskDAO(context);
		taskReportDAO = new TaskReportDAO(context);
		mAppTaskTimingInfoDAO = new AppTaskTimingInfoDAO(context);
		mFreeWifiUnitDAO = new FreeWifiUnitDAO(context);
		
		mMessageDAO = new MessageDAO(context);
		mMsgDisplayTypeDAO = new MessageDisplayTypeDAO(context);
	}
	
	public static AppTaskDAO getAppTaskDAO() {
		return appTaskDAO;
	}
	
	public static AppTaskTimingInfoDAO getAppTaskTimingInfoDAO() {
		return mAppTaskTimingInfoDAO;
	}
	
	public static FreeWifiUnitDAO getFreeWifiUnitDAO() {
		return mFreeWifiUnitDAO;
	}
	
	public static TaskReportDAO getTaskReportDAO() {
		return taskReportDAO;
	}

	public static MessageDAO getmMessageDAO() {
		return mMessageDAO;
	}

	public static MessageDisplayTypeDAO getmMsgDisplayTypeDAO() {
		return mMsgDisplayTypeDAO;
	}
}
