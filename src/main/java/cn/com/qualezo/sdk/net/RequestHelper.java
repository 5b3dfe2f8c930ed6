/*
 * Runs a blocking HttpPoster POST off the main thread: it returns null on the main thread, an
 * empty string if the request throws, and otherwise the response, which is null for non-200.
 */
package cn.com.qualezo.sdk.net;

import android.os.Looper;

import cn.com.qualezo.sdk.util.MLogUtil;

/**
 * http请求工具内
 */
public class RequestHelper {
	/**
	 * 同步请求
	 */
	public static String requestSync(String url, String data) {
		String result = "";
		// 判断当前线程是否为主线程，如果为主线程则记录错误并返回null
		if (Looper.myLooper() == Looper.getMainLooper()) {
			MLogUtil.addErrorLog("运行线程异常，当前线程为主线程");
			return null;
		}
		try {
			result = HttpPoster.postRequest(url, data);
		} catch (Exception e) {
			// 请求失败时返回空字符串
		}
		return result;
	}
}
