/*
 * Callbacks a data source raises as it starts, stops, finishes delivering, or runs low on buffered
 * data.
 */
package com.iflytek.musicplayer.stream;

/**
 * 数据源状态通知
 */
public interface DataSourceListener {

    void onStart();

    void onStop();

    /**
     * 数据全部送达
     */
    void onStreamEnd();

    /**
     * @param percent 已送达的进度（百分比）
     */
    void onBufferLow(int percent);
}
