package com.lanvezo.app.download;

import java.lang.ref.WeakReference;

/**
 * Holds the task weakly, so this thread never keeps the task reachable.
 */
final class DownloadThread extends Thread
{
	WeakReference<DownloadTask> owner = null;
	
	public DownloadThread(DownloadTask task)
	{
		super();
		owner = new WeakReference<DownloadTask>(task);
	}
	
	@Override
	public void run()
	{
		super.run();
		
		if (owner.get() != null)
		{
			// Nothing runs once the task is collected, and a file already complete skips the download.
			if (!DownloadTask.checkComplete(owner.get()))
			{
				DownloadTask.doDownloading(owner.get());
			}
		}
	}
}
