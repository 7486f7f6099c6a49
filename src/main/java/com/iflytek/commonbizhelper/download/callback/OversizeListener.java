/*
 * Single-method callback that receives a URL, a local path and a total length to start a download.
 */
package com.iflytek.commonbizhelper.download.callback;

/**
 * 服务器返回文件过大(413)时，改为分片下载
 */
public interface OversizeListener {

    void start(String url, String path, long total);
}
