/*
 * Holds a private copy of one block of audio bytes, with a timestamp and an order number that both
 * start at 0. fillWith lets a chunk be reused for new data of the same size instead of allocating
 * a new one.
 */
package com.iflytek.musicplayer.stream;

/**
 * 一块音频数据（原始或解码后的PCM）
 */
public class AudioChunk {

    private byte[] data;
    private long timestamp = 0;
    // 顺序号，0表示无序
    private int order = 0;

    /**
     * Copies only the first len bytes, so the array length becomes len. A len larger than the
     * source array makes System.arraycopy throw.
     */
    public AudioChunk(byte[] data, int len) {
        this.data = new byte[len];
        System.arraycopy(data, 0, this.data, 0, len);
    }

    /**
     * 复用本对象装入新数据，长度不同时不复用
     *
     * @return 是否已装入
     */
    public boolean fillWith(byte[] src, int len) {
        if (data == null || data.length != len) {
            return false;
        }
        System.arraycopy(src, 0, data, 0, len);
        // Resets the metadata so values from the previous contents do not carry over.
        timestamp = 0;
        order = 0;
        return true;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return data != null ? data.length : 0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
