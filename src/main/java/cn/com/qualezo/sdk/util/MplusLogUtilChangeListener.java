/*
 * Callback that MLogUtil calls with no argument after each log line is appended and after the log
 * is cleared.
 */
package cn.com.qualezo.sdk.util;

public abstract interface MplusLogUtilChangeListener {
	public abstract void onChanged();
}
