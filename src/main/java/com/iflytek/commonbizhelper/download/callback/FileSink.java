package com.iflytek.commonbizhelper.download.callback;

import com.android.a.m;

/**
 * 响应数据流式写入文件
 */
public interface FileSink extends m.c_2 {

    /**
     * 打开文件，append 为 true 时续写(断点续传)
     */
    void open(boolean append);

    /**
     * 写入一段数据，返回 200 成功，100 失败
     */
    int writeChunk(byte[] bytes, long numRead, long offset);

    void close();
}
