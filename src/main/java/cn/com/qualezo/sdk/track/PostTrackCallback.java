/*
 * Handles the response to a POST tracking request. A needReset value of "1", compared without
 * regard to case, sets the reset flag on the shared MInitData. An error status saves the URL and
 * the same parameters to ResendCache for a later retry.
 */
package cn.com.qualezo.sdk.track;

import android.content.Context;

import cn.com.qualezo.sdk.base.util.StringUtil;
import cn.com.qualezo.sdk.base.entity.MInitData;
import cn.com.qualezo.sdk.base.entity.MSdkResponeData;
import cn.com.qualezo.sdk.base.enums.HttpType;
import cn.com.qualezo.sdk.net.task.HttpPostCallback;
import cn.com.qualezo.sdk.util.HttpUtil;

/**
 * 跟踪请求返回
 */
final class PostTrackCallback implements HttpPostCallback {
	
	final MInitData data;
	final Context context;
	final String url;
	final String trackParams;
	
	PostTrackCallback(MInitData data, Context context, String url, String trackParams) {
		this.data = data;
		this.context = context;
		this.url = url;
		this.trackParams = trackParams;
	}

	@Override
	public void onResult(Object result) {
		onResponse((MSdkResponeData) result);
	}
	
	/**
	 * 请求回来的数据
	 */
	public void onResponse(MSdkResponeData responseData) {
		if (responseData == null) {
			return;
		}
		
		// The empty check keeps equalsIgnoreCase off a null value, and a null data object simply
		// skips the flag.
		if (!StringUtil.isEmptyString(responseData.getNeedReset()) && 
				responseData.getNeedReset().equalsIgnoreCase("1")
				// 设置reset状态
				&& data != null) {
			data.setNeedReset(true);
		}
		
		// Independent of the reset check, so one response can both set the reset flag and queue a
		// resend.
		if (HttpUtil.isErrorCode(responseData.getStatusCode())) {
			ResendCache.saveForResend(HttpType.POST, this.context, this.url, this.trackParams);
		}
	}
	
}
