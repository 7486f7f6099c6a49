/*
 * Thread-safe FIFO of audio chunks that also tracks their total byte count, updated on each add,
 * poll and clear. Capacity limits the number of chunks, not bytes. add refuses when the queue is
 * full instead of blocking, so producers must retry or drop the chunk.
 */
package com.iflytek.musicplayer.stream;

import java.util.LinkedList;

/**
 * 线程安全的音频数据块队列
 */
public class ItemQueue {

    private final LinkedList<AudioChunk> items = new LinkedList<AudioChunk>();
    // 容量上限，0表示不限
    private int capacity = 0;
    private int totalBytes = 0;
    // 队列中数据一帧的字节数
    private int frameSize = 0;

    public synchronized void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }

    /**
     * @return 队列已满时返回false
     */
    public synchronized boolean add(AudioChunk chunk) {
        // A null chunk is refused just like a full queue.
        if (chunk == null || isFull()) {
            return false;
        }
        items.addLast(chunk);
        totalBytes += chunk.getLength();
        return true;
    }

    /**
     * @return 队首元素，队列为空时返回null
     */
    public synchronized AudioChunk poll() {
        AudioChunk chunk = items.pollFirst();
        if (chunk != null) {
            totalBytes -= chunk.getLength();
        }
        return chunk;
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized boolean isFull() {
        // With capacity 3, add succeeds for three chunks and returns false for the fourth until
        // one is polled.
        return capacity > 0 && items.size() >= capacity;
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void clear() {
        items.clear();
        totalBytes = 0;
    }

    /**
     * @return 队列中数据的总字节数
     */
    public synchronized int totalBytes() {
        return totalBytes;
    }

    /**
     * @return 队列中全部数据按顺序拼接的副本（用于识别格式）
     */
    public synchronized byte[] peekBytes() {
        // The copy is sized from totalBytes. That matches the sum of chunk lengths because a chunk
        // only refills data of its own length.
        byte[] all = new byte[totalBytes];
        int offset = 0;
        for (AudioChunk chunk : items) {
            int len = chunk.getLength();
            System.arraycopy(chunk.getData(), 0, all, offset, len);
            offset += len;
        }
        return all;
    }

    /**
     * @return 队首数据的时间戳，队列为空时返回-1
     */
    public synchronized long peekTimestamp() {
        AudioChunk chunk = items.peekFirst();
        // -1 tells an empty queue apart from a chunk whose timestamp is still the default 0.
        return chunk != null ? chunk.getTimestamp() : -1;
    }
}
