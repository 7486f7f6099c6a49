package com.iflytek.uvoice.helper;

/**
 * 合成数据源的通知
 */
public interface SourceListener {

    /**
     * 一段请求执行完毕，可以请求下一段
     *
     * @param suffix 分段索引
     */
    void onRequestNext(int suffix);

    /**
     * @param suffix 分段索引
     * @param data   数据，只在回调期间有效
     * @param len    有效长度
     */
    void onData(int suffix, byte[] data, int len);

    /**
     * @param suffix    分段索引
     * @param errorCode 错误码
     */
    void onError(int suffix, int errorCode);

    /**
     * 本段数据全部读完
     *
     * @param suffix 分段索引
     */
    void onCompleted(int suffix);
}
