/*
 * Abstract base for a streaming source. The owner wires in a state listener, a data callback, an
 * error listener and optional segments through the setters, then calls open, and the source pushes
 * data in chunks until close. Seeking, the segment index, requests for more data and matching have
 * do-nothing defaults for subclasses to override.
 */
package com.iflytek.musicplayer.stream;

import com.iflytek.musicplayer.Segment;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 流式播放的数据源：打开后把数据分块推给回调
 */
public abstract class DataSource2 {

    /**
     * 出错通知
     */
    public interface DataSourceErrorListener {
        void onNetworkError(int what);
    }

    /**
     * 数据通知
     */
    public interface DataSourceCallback {
        /**
         * @param data 数据，只在回调期间有效
         * @param len  有效长度
         */
        void onDataReceived(byte[] data, int len);

        /**
         * @param length 数据总长度（字节）
         */
        void onLength(long length);

        /**
         * @param name 当前打开的源的名称（文件名、地址或正在合成的文本）
         */
        void onSourceOpened(String name);
    }

    /**
     * Any of these may be null; the subclass in DataSourceFactory checks each listener before
     * calling it.
     */
    protected DataSourceListener listener;
    protected DataSourceCallback callback;
    protected DataSourceErrorListener errorListener;
    protected ArrayList<Segment> segments;

    /**
     * 打开数据源并开始推送数据
     *
     * @param path      地址
     * @param chunkSize 每块数据的最大长度
     * @param cache     是否允许使用缓存
     */
    public abstract void open(String path, int chunkSize, boolean cache) throws IOException;

    public abstract void close() throws IOException;

    public void setListener(DataSourceListener listener) {
        this.listener = listener;
    }

    public void setCallback(DataSourceCallback callback) {
        this.callback = callback;
    }

    public void setErrorListener(DataSourceErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setSegments(ArrayList<Segment> segments) {
        this.segments = segments;
    }

    /**
     * 跳转
     *
     * @param percent 位置（百分比）
     * @return 是否已跳转
     */
    public boolean seek(int percent) {
        // The base class cannot seek, so callers get false.
        return false;
    }

    /**
     * @return 当前分段的索引
     */
    public int getCurrentIndex() {
        return 0;
    }

    /**
     * 播放端缓冲不足，请求更多数据
     */
    public void requestMore() {
    }

    /**
     * @return 两个数据源是否提供相同的内容
     */
    public boolean matches(DataSource2 other) {
        // Default matching is identity, so two distinct instances never match unless a subclass
        // widens it.
        return this == other;
    }
}
