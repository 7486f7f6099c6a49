package com.iflytek.commonbizhelper.download.callback;

/**
 * 文件下载请求回调
 */
public interface DownloadCallback<T> {

    /**
     * 下载完成，result 为下载结果(类型 T)
     */
    void onResponse(Object result);

    /**
     * 下载出错，code 为错误码
     */
    void onStatusError(int code);

    /**
     * 下载进度
     */
    void onProgress(int done, int total);
}
