/*
 * Notified before and after each PCM chunk the playback thread writes, then once when the stream
 * ends.
 */
package com.iflytek.musicplayer.stream;

/**
 * 播放线程写出每块PCM数据前后的通知
 */
public interface ChunkListener {

    void onChunkBefore(AudioChunk chunk);

    void onChunkAfter(AudioChunk chunk);

    /**
     * 全部数据播放完毕
     */
    void onStreamEnd();
}
