/*
 * Holds one download's title, source URL, target directory and file name, a numeric status and
 * byte progress, while subclasses supply a cached-copy path and an expected size. Progress written
 * during a transfer feeds getTotalSize, which falls back to getSize until a positive total has
 * been recorded, and reset clears both counters.
 */
package com.iflytek.commonbizhelper.download;

import com.iflytek.common.util.StringUtils;

import java.io.Serializable;

/**
 * 下载项(单个)
 */
public abstract class DownloadItem implements Serializable {

    /** 显示名称 */
    String title;

    /** 下载地址 */
    String url;

    /** 文件名 */
    String fileName;

    /** 存储目录 */
    String dir;

    /** 下载状态：0未开始 1下载中 2失败 3取消 4完成 */
    public int status = 0;

    /** 已下载大小 */
    long downloadedBytes;

    /** 总大小 */
    long totalBytes;

    /** 可重入 */
    private boolean resumable = true;

    public DownloadItem(String title, String url, String filename, String filedir) {
        this.url = url;
        this.title = title;
        this.fileName = filename;
        this.dir = filedir;
        // A blank title or file name falls back to the URL, so both end up non-blank whenever the
        // URL is non-blank.
        if (StringUtils.isBlank(this.title)) {
            this.title = this.url;
        }
        if (StringUtils.isBlank(this.fileName)) {
            this.fileName = this.url;
        }
    }

    public void setProgress(long total, long downloaded) {
        this.downloadedBytes = downloaded;
        this.totalBytes = total;
    }

    /**
     * 可重入
     */
    public boolean isResumable() {
        return resumable;
    }

    /**
     * 获取下载后存放完整文件路径
     */
    public String getFilePath() {
        // Plain concatenation, so dir must carry its own trailing separator: dir "/sdcard/a/" and
        // file name "b.mp3" give "/sdcard/a/b.mp3".
        return dir + fileName;
    }

    /**
     * 获取已缓存文件路径，存在时直接复制，无须再下载
     */
    public abstract String getTempPath();

    /**
     * 获取文件总大小
     */
    public abstract long getSize();

    /**
     * 获取总大小，未知时取getSize()
     */
    public long getTotalSize() {
        // A total of 0 or less means no total is known yet, e.g. right after reset.
        return totalBytes <= 0 ? getSize() : totalBytes;
    }

    public long getDownloadedSize() {
        return downloadedBytes;
    }

    public void reset() {
        downloadedBytes = 0;
        totalBytes = 0;
    }
}
