/*
 * Download item built from a title, URL, file name and directory; it reports a null temp path and
 * a size of zero.
 */
package com.iflytek.commonbizhelper.download.source;

import com.iflytek.commonbizhelper.download.DownloadItem;

/**
 * 按地址下载的单个下载项(无缓存，大小未知)
 */
public class UrlTask extends DownloadItem {

    public UrlTask(String title, String url, String fileName, String dir) {
        super(title, url, fileName, dir);
    }

    @Override
    public String getTempPath() {
        return null;
    }

    @Override
    public long getSize() {
        return 0;
    }
}
