/*
 * As a Runnable, this class carries one item through storage checks, reuse of an already finished
 * file, a copy from the item's cached temp file, and otherwise a fresh ResumableDownloader once
 * the network is available. Every outcome is reported through the ItemListener, together with the
 * batch and the TaskListener. The item's status becomes 4 on completion or 3 on cancel.
 */
package com.iflytek.commonbizhelper.download;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.system.ExternalStorageUtils;
import com.iflytek.system.StoragePaths;
import com.iflytek.system.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class DownloadTask implements Runnable {

	private Context context;
	private ItemListener callback;
	private DownloadItem item;
	private DownloadBatch batch;
	private TaskListener listener;
	private ResumableDownloader resumableDownloader;

	public DownloadTask(Context context, DownloadBatch batch, DownloadItem item, ItemListener callback, TaskListener listener) {
		this.context = context;
		this.batch = batch;
		this.item = item;
		this.callback = callback;
		this.listener = listener;
	}

	private void notifyComplete(final DownloadItem item, File file) {
		item.status = 4;

		if (callback != null) {
			callback.onItemCancel(batch, item, listener);
		}
	}

	private void publishProgress(int max, int current) {
		if (item != null) {
			item.setProgress(max, current);
		}
		if (callback != null) {
			callback.onItemProgress(batch, item, listener);
		}
	}

	private void notifyFailed(DownloadItem outTask, int errorType) {
		if (callback != null) {
			callback.onItemError(batch, outTask, errorType, listener);
		}
	}

	private boolean copyFile(String oldPath, String newPath) {
		File newFile = new File(newPath);
		if (newFile.exists()) { // 文件存在时
			if (!newFile.delete()) {
				// 复制之前，删除原来的文件
				if (!StoragePaths.getInstance().ensureRingDir())
					return false;
			}
		}
		try {
			FileInputStream inStream = new FileInputStream(oldPath);
			FileOutputStream fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[4096];
			int length;

			// available() is taken as the total, so progress is bytes copied against it: with
			// 10000 available and 8192 copied, it publishes (10000, 8192).
			int allWriteLen = inStream.available();
			int writeLen = 0;

			long tt = 0;
			boolean first = true;
			// onItemSuccess fires once, on the first chunk read, and that moment starts the
			// progress timer; an empty source never triggers it.
			while ((length = inStream.read(buffer)) > 0) {
				if (first) {
					if (callback != null) {
						callback.onItemSuccess(batch, item, listener);
					}
					first = false;
					tt = System.currentTimeMillis();
				}
				writeLen += length;
				fs.write(buffer, 0, length);
				long now = System.currentTimeMillis();
				long diff = now - tt;
				// Progress is throttled to at most one publish per 300 ms.
				if (diff > 300) {
					tt = System.currentTimeMillis();
					publishProgress(allWriteLen, writeLen);
				}
			}

			inStream.close();

			fs.close();

			notifyComplete(item, newFile);

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void startDownload() {
		if (!StoragePaths.getInstance().ensureRingDir()) {
			notifyFailed(item, 2);
			return;
		}

		// 重新开启下载任务
		if (resumableDownloader != null) {
			resumableDownloader.cancel();
		}

		// 启动新的下载任务
		resumableDownloader = new ResumableDownloader(context, batch, item, callback, listener);
		resumableDownloader.start();
	}

	void cancel() {
		// Status 3 is set even if no downloader has been started yet.
		item.status = 3;
		if (resumableDownloader != null) {
			resumableDownloader.cancel();
		}
	}

	@Override
	public void run() {
		// The checks run in order and stop at the first failure with its error code: 0 storage
		// paths unavailable, 1 external storage unavailable, 2 target directory not ensured, 3
		// offline.
		if (!StoragePaths.getInstance().isExternalStorageAvailable()) {
			notifyFailed(item, 0);
			return;
		}

		if (!ExternalStorageUtils.isExternalStorageAvailable()) {
			notifyFailed(item, 1);
			return;
		}

		if (!StoragePaths.ensureDir(item.dir)) {
			notifyFailed(item, 2);
			return;
		}

		// 下载完成文件存在
		File existFile = new File(item.dir + item.fileName);
		// A file already at the target path counts as done: progress is reported as 100 of 100 and
		// nothing is fetched.
		if (existFile.exists() && existFile.isFile()) {
			publishProgress(100, 100);
			notifyComplete(item, existFile);
			return;
		}

		// 尝试从缓存读取
		if (item.isResumable()) {
			String tempPath = item.getTempPath();
			if (!TextUtils.isEmpty(tempPath)) {
				File file = new File(tempPath);
				if (file.exists() && file.isFile()) {
					// A successful copy ends the task; a failed one falls through to the network
					// check and a fresh download.
					if (copyFile(tempPath, item.dir + item.fileName)) {
						return;
					}
					// 复制失败，重新在线下载
				}
			}
		}

		// 离线状态
		if (!NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
			notifyFailed(item, 3);
			return;
		}

		startDownload();
	}

}
