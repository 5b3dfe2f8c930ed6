/*
 * Handles the result of a third-party GET tracking request and, when the status code counts as an
 * error, stores the URL in ResendCache with no body so it can be sent again later.
 */
package cn.com.qualezo.sdk.track;

import android.content.Context;

import cn.com.qualezo.sdk.base.entity.MResponseData;
import cn.com.qualezo.sdk.base.enums.HttpType;
import cn.com.qualezo.sdk.net.task.HttpGetCallback;
import cn.com.qualezo.sdk.util.HttpUtil;

/**
 * 跟踪请求返回(get请求)
 */
final class GetTrackCallback implements HttpGetCallback {
	
	final Context context;
	final String url;
	
	GetTrackCallback(Context context, String url) {
		this.context = context;
		this.url = url;
	}
	
	@Override
	public void onResult(Object result) {
		onResponse((MResponseData) result);
	}
	
	/**
	 * 请求回来的数据
	 */
	public void onResponse(MResponseData responseData) {
		if (responseData == null) {
			return;
		}

		// The null body is written to the cache file as the text "null".
		if (HttpUtil.isErrorCode(responseData.getStatusCode())) {
			// 如果请求失败,将此次请求连同数据存入缓存,下次重发
			ResendCache.saveForResend(HttpType.GET, 
					this.context, this.url, null);
		}
	}
	
}
