package com.lanvezo.app.download;

/**
 * Only called when set through DownloadTask.setListener; without a listener events are dropped.
 */
public interface DownloadListener2 {
	
	/**
	 * 下载完成时回调
	 * @param task 
	 */
	public void onComplete(DownloadTask task);
	
	/**
	 * 下载过程中出现错误时回调
	 */
	public void onError();
	
	/**
	 * 下载超时时调用
	 */
	public void onTimeout();
}
