/*
 * Callbacks a task uses to report an item's cancel, error code, progress and success, each given
 * the batch and the task listener.
 */
package com.iflytek.commonbizhelper.download;

interface ItemListener {
	void onItemCancel(DownloadBatch batch, DownloadItem item, TaskListener listener);

	void onItemError(DownloadBatch batch, DownloadItem item, int errorType, TaskListener listener);

	void onItemProgress(DownloadBatch batch, DownloadItem item, TaskListener listener);

	void onItemSuccess(DownloadBatch batch, DownloadItem item, TaskListener listener);
}
