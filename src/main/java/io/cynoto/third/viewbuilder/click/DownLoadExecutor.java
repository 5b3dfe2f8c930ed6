/*
 * Starts a download for the task whose numeric id is the action's URI. The task is looked up in
 * TaskManager and added to DownloadManager on behalf of the foreground activity.
 */
package io.cynoto.third.viewbuilder.click;

import android.content.Context;
import android.text.TextUtils;

import io.cynoto.bean.Down;
import io.cynoto.download.DownloadManager;
import io.cynoto.global.Global;
import io.cynoto.manager.TaskManager;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.view.ClickAction;

public class DownLoadExecutor implements ClickExecutor{

	private static final String TAG="DownLoadExecutor";
	
	@Override
	public void click(ClickAction ca) {
		// The download is added for the activity in front (the application context is no BaseActivity).
		Context context = Global.getBaseActivity();
		String taskIdStr = ca.getUri();
		if (!TextUtils.isEmpty(taskIdStr)) {
			// Non-numeric text makes Integer.valueOf throw NumberFormatException; only empty text
			// is screened out before this call.
			int taskId = Integer.valueOf(taskIdStr);
			//开始下载
			DownloadManager.getInstance().addTask((BaseActivity) context,
					new Down(TaskManager.instance.getById(taskId)), null);
		}
	}

}
