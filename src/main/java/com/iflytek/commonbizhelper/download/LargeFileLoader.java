/*
 * Downloads a file in successive byte ranges of at most 524288 bytes, each a FileDownloadRequest
 * writing to the same path. start gets the url, path and total size from the oversize response. It
 * resumes after the bytes already on disk and queues the first piece. Each successful response
 * queues the next piece until lastPiece is set, then finishDownload moves the file and reports the
 * item. onProgress advances loadedBytes, which fixes where the next range begins.
 */
package com.iflytek.commonbizhelper.download;

import android.content.Context;
import android.util.Log;

import com.android.a.m;
import com.android.a.r;
import com.iflytek.common.util.FileHelper;
import com.iflytek.commonbizhelper.download.callback.DownloadCallback;
import com.iflytek.commonbizhelper.download.callback.OversizeListener;
import com.iflytek.network.queue.NetworkHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 大文件分片下载
 */
public class LargeFileLoader implements m.a_2, DownloadCallback<File>, OversizeListener {

    /**
     * Full size from the oversize response; pieces are requested until loadedBytes reaches it.
     */
    private long totalSize;

    /**
     * Start of the next range, seeded from the partial file's length and advanced in onProgress.
     */
    private long loadedBytes = 0;

    private String url;

    private String savePath;

    private Context context;

    private DownloadBatch taskProvider;
    private DownloadItem task;

    private ItemListener taskState;
    private TaskListener listener;

    /**
     * Must run before start, since the request queue and every callback use these fields; only the
     * application context is kept.
     */
    public void init(Context context, DownloadBatch taskProvider, DownloadItem task, ItemListener taskState, TaskListener listener) {

        this.context = context.getApplicationContext();
        this.taskProvider = taskProvider;
        this.task = task;
        this.taskState = taskState;
        this.listener = listener;
    }

    @Override
    public void a(r error) {
        // Request-level failures mark the item with status 2 and report code 3.
        task.status = 2;
        if (taskState != null) {
            taskState.onItemError(taskProvider, task, 3, listener);
        }

    }

    @Override
    public void onResponse(Object object) {

        // Each piece's response either queues the next piece or, after the last one, finishes the
        // download.
        if (!lastPiece) {

            loadNextPiece();

        } else {

            finishDownload(object);

            Log.e("FileTooLongHandler", "onResponse: load complete...");
        }
    }

    /**
     * 最后一片下载完成后，将文件移动到目标位置并通知结果
     */
    private void finishDownload(Object object) {

        // Nothing happens unless the result is a File and a state listener is set.
        if (object != null && object instanceof File && taskState != null) {

            task.status = 4;
            File file = FileHelper.moveFile((File) object, task.dir, task.fileName);
            // A move that returns null or an empty file is reported with code 4.
            if (file != null && file.length() > 0) {
                task.reset();
                taskState.onItemCancel(taskProvider, task, listener);
            } else {
                taskState.onItemError(taskProvider, task, 4, listener);
            }
        }
    }

    @Override
    public void start(String url, String path, long total) {

        // Resumes after bytes already on disk; a missing file starts at 0.
        loadedBytes = fileLength(path);

        this.url = url;
        this.savePath = path;

        this.totalSize = total;

        loadNextPiece();

    }

    private long fileLength(String path) {

        File file = new File(path);

        if (file != null && file.exists()) {
            return file.length();
        } else {
            return 0;
        }
    }

    private void loadNextPiece() {
        if (loadedBytes < totalSize) {

            // With totalSize 1,200,000 and loadedBytes 0, the piece is capped at 524288 and
            // lastPiece stays false; once 524288 bytes or fewer remain, that piece is marked last.
            long pieceSize = totalSize - loadedBytes;

            // 每片最大512KB
            if (pieceSize > 524288L) {
                pieceSize = 524288L;
                lastPiece = false;
            } else {
                lastPiece = true;
            }

            FileDownloadRequest request = new FileDownloadRequest(0, url, savePath, this, this);

            request.a_(false);

            Map<String, String> headers = new HashMap<String, String>();
            // The range ends at loadedBytes + pieceSize, so the first piece asks for
            // bytes=0-524288.
            headers.put("RANGE", "bytes=" + loadedBytes + "-" + (loadedBytes + pieceSize));
            request.a(headers);

            // Each piece is a new request whose result and error callbacks all return to this
            // object.
            NetworkHelper.getRequestQueue(context).a(request);

        } else {

            Log.e("FileTooLongHandler", "loadFileByPiece: load complete...");

        }
    }

    /**
     * Set by loadNextPiece and read by onResponse to choose between the next piece and finishing.
     */
    boolean lastPiece = false;

    @Override
    public void onStatusError(int code) {
        // Status errors from a piece mark the item with status 2 and pass the code through.
        task.status = 2;
        if (taskState != null) {
            taskState.onItemError(taskProvider, task, code, listener);
        }
    }

    @Override
    public void onProgress(int done, int total) {

        if (taskState != null) {
            // Reports loadedBytes plus the request's byte count against the full size.
            task.setProgress(totalSize, loadedBytes + done);
            taskState.onItemProgress(taskProvider, task, listener);
        }

        Log.e("FileTooLongHandler", "onDownloadProgress: ");
        // The request's second value is its resume point plus offset; storing it here makes it the
        // start of the next range, so the next piece begins wherever the last progress call left
        // off.
        loadedBytes = total;
    }
}
