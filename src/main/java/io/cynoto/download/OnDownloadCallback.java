/*
 * Callback interface for download task events, each keyed by the task URL, from adding and
 * starting through progress to finish or error.
 */
package io.cynoto.download;

public interface OnDownloadCallback {
	
	void onStartTask(String url);
	
	void onPauseTask(String url);
	
	void onResumeTask(String url);
	
	void onCancelTask(String url);
	
	void onAddTask(String url, int id);
	
	void onDownloadProgress(String url, int progress);
	
	void onDownloadFinish(String url);
	
	void onDownloadError(String url);
	
}
