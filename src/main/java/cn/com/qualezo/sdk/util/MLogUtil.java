/*
 * Keeps an in-memory log: addLog writes to a shared StringBuffer and to Logcat only while
 * MplusManager log mode is on, then tells a single optional listener so a viewer can refresh.
 * Error logs go only to Logcat and are written whatever the mode.
 */
package cn.com.qualezo.sdk.util;

import android.util.Log;

import cn.com.qualezo.sdk.base.util.StringUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class MLogUtil {
	public static final String tag = "Mplus";
	public static final String tagError = "MplusError";
	public static final String tag_test = "MTest";
	public static MplusLogUtilChangeListener listener;
	/**
	 * Grows without limit until clearLog; getSb returns this live buffer itself, and setSb
	 * replaces it.
	 */
	public static StringBuffer sb = new StringBuffer();

	public static void addLog(String log) {
		if (!MplusManager.getLogMode()) {
			return;
		}
		// Empty or null text is dropped, so the listener is not told.
		if (StringUtil.isEmptyString(log)) {
			return;
		}
		sb.append(log + "\n");

		Log.v(tag, log);

		if (listener != null) {
			listener.onChanged();
		}
	}

	public static void testLog(String log) {
		Log.d(tag_test, log);
	}

	public static void addErrorLog(String log) {
		if (StringUtil.isEmptyString(log)) {
			return;
		}
		Log.e(tagError, log);
	}

	public static void setListener(MplusLogUtilChangeListener listener) {
		MLogUtil.listener = listener;
	}

	public static StringBuffer getSb() {
		return sb;
	}

	public static void clearLog() {
		// setLength(0) keeps the same buffer object, so references obtained from getSb stay valid.
		sb.setLength(0);
		if (listener != null) {
			listener.onChanged();
		}
	}

	public static String getNowTime() {
		String nowTimeStr = "";
		try {
			// java.sql.Date is used as a Date; a new formatter is built on each call and formats
			// in the default time zone.
			Date nowTime = new Date(System.currentTimeMillis());
			SimpleDateFormat sdFormatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			nowTimeStr = sdFormatter.format(nowTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowTimeStr;
	}

	public static void setSb(StringBuffer sb) {
		MLogUtil.sb = sb;
	}

}
