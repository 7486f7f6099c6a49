/*
 * Makes sure a font file exists in the storage root, downloading it through DownloadManager when
 * it is missing or empty, and reports progress and outcome to a FontListener. One shared instance
 * keeps the caller's context, listener and current download task between ensureFont and the
 * download callbacks it receives. Every callback is forwarded on the UI thread, and only when the
 * stored context is an Activity.
 */
package com.iflytek.uvoice.create.video.media;

import android.app.Activity;
import android.content.Context;

import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.BatchCallback;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.TaskListener;
import com.iflytek.commonbizhelper.download.source.UrlSource;
import com.iflytek.system.ExternalStorageUtils;
import com.iflytek.system.StoragePaths;

import java.io.File;

/**
 * 字体下载
 */

public class FontDownloader implements BatchCallback {
    /**
     * Created lazily by the synchronized getInstance, so all callers share one listener, context
     * and task.
     */
    private static FontDownloader instance;
    private FontListener listener;
    private Context context;
    /**
     * The running download, or null when none was started or it was cancelled.
     */
    private UrlSource downloadTask;

    private String fontDir = StoragePaths.getInstance().getRootDir();
    /**
     * The file name is appended to the root directory string as is, with no separator added.
     */
    private String fontPath = fontDir + "simhei.ttf";

    private FontDownloader() {

    }

    public static synchronized FontDownloader getInstance() {
        if (instance == null) {
            instance = new FontDownloader();
        }
        return instance;
    }

    private void startDownload() {
        downloadTask = new UrlSource("103", "http://fonts.example/video/template/simhei.ttf", "simhei.ttf", fontDir);
        DownloadManager.getInstance().start(context, downloadTask, this, null);
    }

    /**
     * Stores context and listener, then calls onReady at once if a non-empty font file exists,
     * otherwise cancels any earlier download and starts a new one; with no external storage it
     * calls onFontError. A listener passed here replaces an earlier one.
     */
    public void ensureFont(Context context, FontListener listener) {
        this.context = context;
        this.listener = listener;

        if (ExternalStorageUtils.isExternalStorageAvailable()) {
            File file = new File(fontPath);
            if (file.exists() && file.length() > 0) {
                //直接使用
                if (this.listener != null) {
                    this.listener.onReady();
                }
            } else {
                //本地文件不存在，就从网上下载
                cancelDownload();
                startDownload();
            }
        } else {
            //存储不可用
            if (this.listener != null) {
                this.listener.onFontError();
            }
        }
    }

    /**
     * Same file check as ensureFont, with no download and no callbacks.
     */
    public boolean isFontReady() {
        if (ExternalStorageUtils.isExternalStorageAvailable()) {
            File file = new File(fontPath);
            if (file.exists() && file.length() > 0) {
                //直接使用
                return true;
            }
        }
        return false;
    }

    public void cancelDownload() {
        if (downloadTask != null) {
            DownloadManager.getInstance().cancel(downloadTask);
            downloadTask = null;
        }
    }

    @Override
    public void onError(final DownloadBatch downloadBatch, final int code, TaskListener taskListener) {
        // Each event is posted with runOnUiThread so the listener runs on the UI thread; with a
        // non-Activity context it is not delivered.
        if (listener != null) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFontError();
                    }
                });

            }
        }
    }

    @Override
    public void onProgress(DownloadBatch downloadBatch, final long currentSize, final long totalSize, TaskListener taskListener) {
        if (listener != null) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(currentSize, totalSize);
                    }
                });
            }
        }
    }

    @Override
    public void onStart(DownloadBatch downloadBatch, TaskListener taskListener) {
        if (listener != null) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStarted();
                    }
                });
            }
        }
    }

    @Override
    public void onComplete(DownloadBatch downloadBatch, TaskListener taskListener) {
        if (listener != null) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReady();
                    }
                });
            }
        }
    }

    public interface FontListener {
        void onStarted();

        void onReady();

        void onProgress(long current, long total);

        void onFontError();
    }
}
