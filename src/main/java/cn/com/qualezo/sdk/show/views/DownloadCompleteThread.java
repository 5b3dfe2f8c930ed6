/*
 * Works on a background thread over a three-element parameter array holding a click URL, a
 * parameter and an aid. It logs them and passes them to the receiver's cacheFailedSend whenever
 * all three are non-null.
 */
package cn.com.qualezo.sdk.show.views;

import android.content.Context;

import cn.com.qualezo.sdk.base.enums.EtType;
import cn.com.qualezo.sdk.util.MLogUtil;

class DownloadCompleteThread extends Thread {
	final MplusCompleteReceiver receiver;
	final String[] params;
	final Context context;

	DownloadCompleteThread(MplusCompleteReceiver receiver, String[] params, Context context){
		this.receiver= receiver;
		this.params= params;
		this.context= context;
	}

	@Override
	public void run() {
		// Any exception is caught and printed, including a too-short params array.
		try {

			String clickUrl = params[0];
			String param = params[1];
			String aid = params[2];
			MLogUtil.addLog("download url = " + clickUrl + ",param="
					+ param + ",aid=" + aid);
			// A missing value ends the thread without sending anything.
			if (clickUrl == null || param == null || aid == null) {
				return;
			}

			MLogUtil.addLog("发送消息  type = "+ EtType.Download_completed);

			if (0 == 0) {
				receiver.cacheFailedSend(context, clickUrl, param, aid);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
