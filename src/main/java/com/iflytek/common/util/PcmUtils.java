/*
 * Converts a PCM byte count to whole milliseconds at 32 bytes per millisecond.
 */
package com.iflytek.common.util;

/**
 * PCM 时长计算(16kHz、单声道、16bit，每毫秒 32 字节)
 *
 */
public class PcmUtils {

    private static final int BYTES_PER_MS = 16000 * 1 * 16 / 8 / 1000;

    public static long durationOf(long pcmBytes) {
        // Integer division truncates, so 3,231 bytes give 100 ms.
        return pcmBytes / BYTES_PER_MS;
    }

    public static long getDurationMs(long pcmBytes) {
        return durationOf(pcmBytes);
    }
}
