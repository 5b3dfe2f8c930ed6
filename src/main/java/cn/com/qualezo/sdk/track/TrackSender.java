/*
 * Dispatches tracking for one ad event. One POST goes to the track URL in MInitData, and one GET
 * goes to each third-party URL listed under that event type. All requests run as TaskExecutor
 * tasks, so send returns before any of them finish. Their callbacks put failed requests into
 * ResendCache. send does not null-check the ad or the init data itself and relies on the caller's
 * checks.
 */
package cn.com.qualezo.sdk.track;

import android.content.Context;

import cn.com.qualezo.sdk.base.thread.TaskExecutor;
import cn.com.qualezo.sdk.base.util.StringUtil;
import cn.com.qualezo.sdk.base.entity.MAdEntity;
import cn.com.qualezo.sdk.base.entity.MInitData;
import cn.com.qualezo.sdk.net.task.HttpGetTask;
import cn.com.qualezo.sdk.net.task.HttpPostTask;
import cn.com.qualezo.sdk.request.AdRequest;
import cn.com.qualezo.sdk.util.MLogUtil;

import java.util.List;
import java.util.Map;

/**
 * 发送跟踪
 */
class TrackSender {
	
	/**
	 * The POST is queued before the GETs, but since all run asynchronously, they may complete in
	 * any order.
	 */
	protected static void send(
			Context context,
			int eventType,
			String tabInfo,
			MInitData cData,
			MAdEntity ad,
			String partParam,
			String extraData) {
		// 发送跟踪信息
		sendPost(
				context,
				eventType,
				tabInfo,
				cData,
				ad,
				partParam,
				extraData);
		
		// 发送第三方印象跟踪
		sendImpressions(
				context, 
				ad, 
				eventType);
	}
	
	/**
	 * 第三方印象跟踪
	 */
	private static void sendImpressions(Context context, MAdEntity ad, int eventType) {
		// 发送第三方印象跟踪
		Map<Integer, List<String>> tracks = ad.getTrackingList();
		// The tracking map is keyed by event type; a missing or empty entry sends no GETs.
		if (tracks != null && tracks.size() > 0) {
			List<String> urls = tracks.get(eventType);
			if (urls != null && urls.size() > 0) {
				for (String url : urls) {
					if (StringUtil.isEmptyString(url)) {
						continue;
					}
					
					// 替换时间戳
					url = url.replace(".time_span.", String.valueOf(System.currentTimeMillis()));
					MLogUtil.addLog("第三方印象消息=" + url);
					// The callback receives the substituted URL, so a resend repeats the original
					// timestamp rather than a fresh one.
					sendGet(context, url);
				}
			}
		}
	}
	
	/**
	 * 跟踪请求(get方式)
	 */
	private static void sendGet(Context context, String url){
		if(context == null || StringUtil.isEmptyString(url)) {
			MLogUtil.addErrorLog("sendTrackByGet begin error");
			return;
		}
		
		TaskExecutor.execute(new HttpGetTask(url, new GetTrackCallback(context, url)));
	}
	
	/**
	 * 跟踪请求(post方式)
	 */
	private static void sendPost(
			Context context,
			int eventType,
			String tabInfo,
			MInitData cData,
			MAdEntity ad,
			String partParam,
			String extraData) {
		// An empty track URL is still posted, but a failure with it is not cached, because
		// ResendCache drops empty URLs.
		String url = cData.getTrackUrl();
		final String trackParams = AdRequest.buildEventParams(context,
				eventType, ad.getGuid(), partParam, extraData);
		// The same parameter string goes to the task and the callback, so a failure caches exactly
		// the body that was sent.
		TaskExecutor.execute(new HttpPostTask(url, trackParams, 
				new PostTrackCallback(cData, context, url, trackParams)));
	}
}
