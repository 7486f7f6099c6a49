/*
 * Exposes the download items of one batch, single or several.
 */
package com.iflytek.commonbizhelper.download;

import java.util.List;

/**
 * 下载批处理(单个或多个)
 */
public interface DownloadBatch {
    List<DownloadItem> getItems();
}
