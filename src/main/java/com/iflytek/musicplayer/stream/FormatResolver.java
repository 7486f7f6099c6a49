package com.iflytek.musicplayer.stream;

import com.iflytek.codec.AudioFormat;

/**
 * 音频格式解析
 */
public interface FormatResolver {

    /**
     * @return true 表示格式无需从数据头识别，由解码器给出
     */
    boolean isAvailable();

    /**
     * 从数据头识别格式
     *
     * @return 识别失败（数据被破坏）时返回null
     */
    AudioFormat resolve(byte[] head);

    /**
     * @return 时长（ms），无法计算时返回0
     */
    int computeDuration(AudioFormat format, long fileLength);
}
