/*
 * Writes each failed tracking request to its own private app file as one line "type|||url|||data".
 * An empty or null body is written as "null". Requests with an empty URL or a URL without a host
 * are not stored. The class-level lock serializes callers from choosing the file name through
 * writing it. Every failure is caught and only printed, so the request is then not kept.
 */
package cn.com.qualezo.sdk.track;

import android.content.Context;

import cn.com.qualezo.sdk.base.util.StringUtil;
import cn.com.qualezo.sdk.base.enums.HttpType;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.StreamUtil;

import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 缓存重发
 */
class ResendCache {

	/**
	 * 请求发送失败时，将请求类型、地址以及相应的数据存入本地文件,方便之后重新发送
	 */
	public static synchronized void saveForResend(HttpType type, Context context, String url, String data) {
		// Each failed request gets its own private file named m_resend_yyyyMMddHHmmss.txt. If that
		// name is already taken, the next free second is used so that no earlier record is replaced.
		try {
			// 地址为空则不缓存
			if (StringUtil.isEmptyString(url)) {
				return;
			}
			// A malformed URL throws here and goes to the outer catch, so nothing is written.
			String host = new URL(url).getHost();
			if (host == null || host.length() <= 0) {
				MLogUtil.addLog("消息发送失败,因url不标准不加入缓存");
				return;
			}

			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date now = StreamUtil.freeResendTime(context, formatter);
			FileOutputStream fos;

			// Both branches open the same file name; only the log line differs, with a null body
			// meaning a third-party GET.
			if (data == null) {
				MLogUtil.addLog("第三方消息发送失败加入缓存");
				fos = context.openFileOutput("m_resend_"
						+ formatter.format(now) + ".txt",
						Context.MODE_PRIVATE);
			} else {
				MLogUtil.addLog("印象消息发送失败加入缓存");
				fos = context.openFileOutput("m_resend_"
						+ formatter.format(now) + ".txt",
						Context.MODE_PRIVATE);
			}
			StringBuilder hBuilder = new StringBuilder(128);// 初始化拼装的内容
			// data为空时写入null
			if (StringUtil.isEmptyString(data)) {
				hBuilder.append(type.getValue()).append("|||").append(url)
						.append("|||").append("null");
			} else {
				hBuilder.append(type.getValue()).append("|||").append(url)
						.append("|||").append(data);
			}
			byte[] temp = hBuilder.toString().getBytes();

			try {
				fos.write(temp);// 将发送失败的请求存储到本地
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
