package com.iflytek.commonbizhelper.download;

/**
 * 下载回调接口
 */
public interface BatchCallback {

	/**
	 * 下载项开始下载
	 */
	void onStart(DownloadBatch task, TaskListener listener);

	/**
	 * 所有下载项都已完成
	 */
	void onComplete(DownloadBatch task, TaskListener listener);

	/**
	 * 下载出错
	 */
	void onError(DownloadBatch task, int errorType, TaskListener listener);

	/**
	 * 下载进度变化
	 */
	void onProgress(DownloadBatch task, long current, long total, TaskListener listener);
}
