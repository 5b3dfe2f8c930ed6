package cn.com.qualezo.sdk.track;

import android.content.Context;

import cn.com.qualezo.sdk.base.thread.TaskExecutor;
import cn.com.qualezo.sdk.base.util.StringUtil;
import cn.com.qualezo.sdk.base.entity.MAdEntity;
import cn.com.qualezo.sdk.base.entity.MInitData;
import cn.com.qualezo.sdk.net.task.ResendCacheTask;
import cn.com.qualezo.sdk.util.MLogUtil;

import java.util.concurrent.TimeUnit;

/**
 * 跟踪管理器，管理需要继续跟踪的内容将需要跟踪的东西存入缓存文件夹中,每隔15分钟进行跟踪轮询
 *
 */
public class TrackManager {

	private static TrackManager instance;
	private static boolean started = false;
	private Context context;
	
	private TrackManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Only the first caller's application context is kept. Later calls get the same instance whatever context
	 * they pass.
	 */
	public static synchronized TrackManager getInstance(Context context) {
		if (instance == null) {
			instance = new TrackManager(context != null ? context.getApplicationContext() : null);
			instance.scheduleSend();
		}
		return instance;
	}
	
	private void scheduleSend() {
		// The started flag keeps the resend task from being scheduled twice. The first run is
		// after 5 seconds, then every 900 seconds (15 minutes).
		if(context != null && !started) {
			TaskExecutor.scheduleRepeating(new ResendCacheTask(this.context), 5, 15 * 60, TimeUnit.SECONDS);
			started = true;
		}
	}
	
	/**
	 * 调用http请求发送跟踪请求
	 * 
	 * @param eventType
	 *            事件类型
	 * @param tabInfo
	 *            页签类型
	 * @param cData
	 *            初始化数据
	 * @param ad
	 *            广告数据
	 * @param partParam
	 *            专业参数
	 * @param extraData
	 *            额外参数
	 */
	public void sendTrack(
			Context context,
			int eventType,
			String tabInfo,
			MInitData cData,
			MAdEntity ad,
			String partParam,
			String extraData) {
		
		// Invalid input is logged and dropped, and nothing is cached for resend.
		if(context == null || cData == null || eventType <= 0 
				|| ad == null || StringUtil.isEmptyString(tabInfo)) {
			MLogUtil.addErrorLog("sdkSendTrack begin error");
			return;
		}
		
		TrackSender.send(
				context, 
				eventType, 
				tabInfo, 
				cData, 
				ad, 
				partParam, 
				extraData);
	}
	
}
