/*
 * Writes a download response to a local file and turns the finished response into a callback
 * result. open prepares the file at path, either appending after bytes already there or starting
 * it empty. writeChunk then writes each chunk and reports throttled progress, and close releases
 * the stream. The parse method a accepts 200 or 206 only if the file holds data; on 413 it hands
 * f(), the path and response.e to the oversize listener and returns an error. b forwards the
 * parsed result to notifyComplete.
 */
package com.iflytek.commonbizhelper.download;

import com.android.a.i;
import com.android.a.k;
import com.android.a.m;
import com.android.a.r;
import com.android.a.b.e_2;
import com.iflytek.system.StoragePaths;
import com.iflytek.commonbizhelper.download.callback.DownloadCallback;
import com.iflytek.commonbizhelper.download.callback.FileSink;
import com.iflytek.commonbizhelper.download.callback.OversizeListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件下载请求，将响应数据写入本地文件
 *
 */
class FileDownloadRequest extends k implements FileSink {

    private String path;

    private DownloadCallback<File> callback;

    private OversizeListener oversizeListener;

    void setOversizeListener(OversizeListener oversizeListener) {
        this.oversizeListener = oversizeListener;
    }

    /**
     * Set by open and read by getFile and the parse step; it stays null if open was never called,
     * which makes the parse step return an error.
     */
    File file = null;
    /**
     * Null until open succeeds and again after close; writeChunk skips the write while it is null.
     */
    BufferedOutputStream outputStream = null;

    /**
     * Counts bytes of the whole file, not only this response, because append mode seeds it with
     * the existing file length.
     */
    private int writtenBytes = 0;
    /**
     * Starts at 0, so the first chunk always triggers a progress callback.
     */
    private long lastNotifyTime = 0;

    public FileDownloadRequest(int method, String url, String path, DownloadCallback<File> callback, m.a_2 listener) {
        super(method, url, listener);
        this.path = path;
        this.callback = callback;
        a((m.c_2) this);
    }

    public File getFile() {

        return file;
    }

    @Override
    public void open(boolean append) {

        try {
            file = new File(path);
            // If the parent directory can't be made, no stream is opened and the callback gets
            // status 2.
            if (StoragePaths.ensureDir(file.getParent())) {
                if (append) {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // Resuming a 1000-byte partial file starts both counters at 1000, so progress
                    // and offsets continue from there.
                    writtenBytes = (int) file.length();
                    baseOffset = writtenBytes;
                    outputStream = new BufferedOutputStream(new FileOutputStream(file, true));
                } else {
                    // Non-append mode discards any earlier partial data before writing.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    outputStream = new BufferedOutputStream(new FileOutputStream(file));
                }

            } else if (callback != null) {
                callback.onStatusError(2);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载基准点
     */
    private long baseOffset = 0;

    @Override
    public int writeChunk(byte[] bytes, long numRead, long offset) {

        try {

            if (outputStream != null) {
                outputStream.write(bytes, 0, (int) numRead);
                outputStream.flush();
            }
            writtenBytes += numRead;

            if (callback != null) {
                //控制回调频率
                if (System.currentTimeMillis() - lastNotifyTime > 300) {
                    // Passes the bytes counted so far and baseOffset + offset; resuming at 1000
                    // with offset 500 reports 1500. With chunks every 100 ms, the 300 ms gap lets
                    // through about every fourth call.
                    callback.onProgress(writtenBytes, (int) (baseOffset + offset));
                    lastNotifyTime = System.currentTimeMillis();
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
            // A failed write yields 100 instead of the 200 returned after a normal chunk.
            return 100;
        }

        return 200;
    }

    @Override
    protected m<File> a(i response) {

        if (200 == response.a || 206 == response.a) {

            File file = getFile();
            // An empty file is treated like a missing one, so a 200 response whose body wrote
            // nothing still ends as an error.
            if (file == null || file.length() == 0) {
                return m.a(new r("下载开始时未创建文件或文件创建失败..."));
            }
            return m.a(file, e_2.a(response));

        } else if (413 == response.a) {

            if (oversizeListener != null) {

                // Receives f(), the local path and response.e; in this package the listener uses
                // them to fetch the file in ranges.
                oversizeListener.start(f(), path, response.e);

            }

            j();

            return m.a(new r("目标文件过大，使用分片下载..."));
        }

        // Any status other than 200, 206 or 413 ends as an error.
        return m.a(new r("未处理的返回结果..."));
    }

    protected void notifyComplete(File result) {

        if (callback != null) {
            // A null result is reported as status 4 rather than as a response.
            if (result != null) {
                callback.onResponse(result);
            } else {
                callback.onStatusError(4);
            }
        }
    }

    @Override
    public void close() {

        try {
            // Closing flushes the buffered bytes, and nulling the field makes a second close do
            // nothing.
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void b(Object response) {
        notifyComplete((File) response);
    }
}
