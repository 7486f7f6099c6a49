// Replacement for the maker's native codec library: the PCM format a decoder produces.
package com.iflytek.codec;

public class AudioFormat {

    private int sampleRate;
    private int channelConfig;
    private int encoding;
    private int frameSize;

    /**
     * @param sampleRate    采样率
     * @param channelConfig android.media.AudioFormat.CHANNEL_OUT_*
     * @param encoding      android.media.AudioFormat.ENCODING_PCM_*
     * @param frameSize     一帧（所有声道一个采样）的字节数
     */
    public AudioFormat(int sampleRate, int channelConfig, int encoding, int frameSize) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.encoding = encoding;
        this.frameSize = frameSize;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public int getEncoding() {
        return encoding;
    }

    public int getFrameSize() {
        return frameSize;
    }
}
