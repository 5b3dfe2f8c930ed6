/*
 * Passes messages to the DownloadTask this handler holds weakly, mapping codes 1 to 4 onto the
 * progress, complete, error and timeout notifications.
 */
package com.lanvezo.app.download;

import android.os.Message;
import android.util.Log;

import com.lanvezo.app.view.WeakHandler;

final class DownloadHandler extends WeakHandler<DownloadTask>
{
	public DownloadHandler(DownloadTask object)
	{
		super(object);
	}

	@Override
	public void handleMessage(Message msg)
	{
		DownloadTask task = getOwner();
		// The task may already be collected; the message is then logged and dropped.
		if (task == null)
		{
			Log.e("DownloadTask [?unknown?]", String.format("getOwner() is null"));
			return;
		}
		
		switch(msg.what)
		{
		case 1:
			DownloadTask.notifyProgress(task);
			break;
		case 2:
			DownloadTask.notifyComplete(task);
			break;
		case 3:
			DownloadTask.notifyError(task);
			break;
		case 4:
			DownloadTask.notifyTimeout(task);
			break;
		// Any other code is ignored.
		default:
			break;
		}
	}
}
