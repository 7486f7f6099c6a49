/*
 * Downloads one DownloadItem into a ".temp" file beside its target path, resuming from the temp
 * file's length through a Range header, and reports each stage to an ItemListener. start sets the
 * header, queues the request, marks the item status 1 and calls onItemSuccess. Progress updates
 * the item and forwards it. A File response is moved to the item's directory and name with status
 * 4 and is reported through onItemCancel, while a missing or empty result reports error 4. A
 * request error reports 3 and a status error forwards its code, both setting status 2.
 */
package com.iflytek.commonbizhelper.download;

import android.content.Context;
import android.text.TextUtils;

import com.android.a.m;
import com.android.a.r;
import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.FileHelper;
import com.iflytek.commonbizhelper.download.callback.DownloadCallback;
import com.iflytek.commonbizhelper.download.callback.OversizeListener;
import com.iflytek.network.queue.NetworkHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ResumableDownloader implements m.a_2, DownloadCallback<File> {

	private boolean resumeEnabled = true;
	private Context appContext;
	private ItemListener callback;
	private DownloadItem item;
	private FileDownloadRequest request;
	private DownloadBatch batch;
	private TaskListener listener;
	private String tempFilePath;

	/**
	 * 创建下载到临时文件的request
	 */
	public ResumableDownloader(Context context, DownloadBatch task, DownloadItem item, ItemListener callback, TaskListener listener) {
		// With no item or URL every field stays null, so start returns false and cancel does
		// nothing.
		if (item == null || TextUtils.isEmpty(item.url))
			return;
		this.appContext = context.getApplicationContext();
		this.batch = task;
		this.item = item;
		this.callback = callback;
		this.listener = listener;
		// Bytes land here and are moved only on response, so an interrupted run leaves a partial
		// file for resumeIfPartial to continue.
		this.tempFilePath = item.getFilePath() + ".temp";
		request = new FileDownloadRequest(0, item.url, tempFilePath, this, this);
		request.a_(false);
		LargeFileLoader handler = new LargeFileLoader();
		handler.init(context, this.batch, this.item, this.callback, listener);
		setResponseHandler(handler);
	}

	private void requestFrom(long start) {
		Map<String, String> headers = new HashMap<String, String>();
		// Open-ended range from the given offset; e.g. a 2048-byte temp file asks for
		// "bytes=2048-".
		headers.put("RANGE", "bytes=" + start + "-");
		request.setHeaders(headers);
	}

	private void resumeIfPartial() {
		if (resumeEnabled) {
			File file = new File(tempFilePath);
			if (StoragePaths.ensureDir(file.getParent())) {
				if (file.exists()) {
					long curSize = file.length();
					// A temp file of 512 bytes or less is deleted and the download restarts with
					// "bytes=0-"; if no temp file exists, no header is set.
					if (curSize <= 512) {
						file.delete();
						curSize = 0;
					}
					requestFrom(curSize);
				}
			}
		}
	}

	public void cancel() {
		if (request != null) {
			request.j();
		}
	}

	public void setResponseHandler(OversizeListener handler) {
		request.setOversizeListener(handler);
	}

	@Override
	public void onStatusError(int errorCode) {
		this.item.status = 2;
		if (callback != null) {
			callback.onItemError(batch, item, errorCode, listener);
		}
	}

	@Override
	public void onProgress(int current, int max) {
		// Updates where current exceeds max are dropped.
		if (current > max) {
			return;
		}
		if (callback != null) {
			item.setProgress(max, current);
			callback.onItemProgress(batch, item, listener);
		}
	}

	@Override
	public void a(r error) {
		this.item.status = 2;
		if (callback != null) {
			callback.onItemError(batch, item, 3, listener);
		}
	}

	@Override
	public void onResponse(Object response) {
		if (response == null || !(response instanceof File)) {
			return;
		}

		if (callback != null) {
			File file = (File) response;
			item.status = 4;
			File successFile = FileHelper.moveFile(file, item.dir, item.fileName);
			// Only a non-null moved file with positive length counts as success; item.reset runs
			// before the listener sees the item.
			if (successFile != null && successFile.length() > 0) {
				item.reset();
				callback.onItemCancel(batch, item, listener);
			} else {
				callback.onItemError(batch, item, 4, listener);
			}
		}
	}

	public boolean start() {
		if (request == null) {
			return false;
		}
		resumeIfPartial();
		// Status 1 and onItemSuccess follow queuing; DownloadManager turns that callback into
		// onStart for the batch.
		NetworkHelper.getRequestQueue(appContext).a(request);
		if (callback != null) {
			this.item.status = 1;
			callback.onItemSuccess(batch, item, listener);
		}
		return true;
	}
}
