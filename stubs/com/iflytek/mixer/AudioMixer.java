// Replacement for the maker's native audio mixer: mixes a speech PCM file over a background-music PCM file
// (16-bit little-endian) in plain Java, summing the samples with the callers' volumes. Run it on a background
// thread (it is a Runnable).
package com.iflytek.mixer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * run() loads both PCM files whole and writes delay + count × speech + (count − 1) × gap + tail
 * frames. At 16 kHz, with no delay, two 1 s repetitions, a 500 ms gap and a 1 s tail give 32000 +
 * 8000 + 16000 = 56000 frames. Each frame takes speech at (frame − delay) mod (speech + gap) when
 * inside a repetition, and music at (offset + frame) wrapped around the music's length. Music gain
 * is bgVolume times a duck factor, which moves toward 1 − damping% during speech (over 500 ms when
 * alpha is set, else at once), times linear fades at both ends. The sums are clamped to 16 bits.
 * Progress is reported per 4096-frame block when its percent changes. After release(), the loop
 * stops at the next block, the output is deleted, and neither completion nor error is reported.
 */
public class AudioMixer implements Runnable {

    // 背景音渐变（压低/恢复）所用的时间
    private static final long ALPHA_RAMP_MS = 500L;
    private static final int BLOCK_FRAMES = 4096;

    private final String ttsPcmPath;
    private final String bgmPcmPath;
    private final String outPcmPath;
    private final float fgVolume;
    private final float bgVolume;
    private final MixTask.Callback callback;

    private int sampleRate = 16000;
    private int channels = 1;
    private int bits = 16;
    private int loopCount = 1;
    private long segmentGapMs = 0;
    private long bgmOffsetMs = 0;
    private long ttsDelayMs = 0;
    private long bgmTailMs = 0;
    private int dampingPercent = 0;
    private boolean bgMusicAlpha = false;
    private long fadeInMs = 0;
    private long fadeOutMs = 0;
    private volatile boolean released = false;

    /**
     * @param ttsPcm   语音 PCM
     * @param bgmPcm   背景音 PCM，可为空
     * @param outPcm   输出文件
     * @param fgVolume 语音音量（倍数）
     * @param bgVolume 背景音音量（倍数）
     */
    public AudioMixer(String ttsPcm, String bgmPcm, String outPcm, float fgVolume, float bgVolume,
                      MixTask.Callback callback) {
        this.ttsPcmPath = ttsPcm;
        this.bgmPcmPath = bgmPcm;
        this.outPcmPath = outPcm;
        this.fgVolume = fgVolume;
        this.bgVolume = bgVolume;
        this.callback = callback;
    }

    public void setPcmFormat(int sampleRate, int channels, int bits) {
        this.sampleRate = sampleRate;
        this.channels = Math.max(1, channels);
        this.bits = bits;
    }

    /**
     * @param count     语音重复的遍数
     * @param segDurMs  两遍语音之间的间隔
     * @param bgmOffset 背景音的起始位置
     * @param ttsDelay  语音在输出中的起始时间
     * @param bgmDelay  语音结束后背景音继续的时间
     */
    public void setLoopParams(int count, long segDurMs, long bgmOffset, long ttsDelay, long bgmDelay) {
        this.loopCount = Math.max(1, count);
        this.segmentGapMs = Math.max(0, segDurMs);
        this.bgmOffsetMs = Math.max(0, bgmOffset);
        this.ttsDelayMs = Math.max(0, ttsDelay);
        this.bgmTailMs = Math.max(0, bgmDelay);
    }

    /**
     * @param percent 语音播放时背景音压低的百分比
     */
    public void setDampingPercent(int percent) {
        this.dampingPercent = Math.max(0, Math.min(100, percent));
    }

    /**
     * @param alpha 背景音的压低和恢复是否渐变
     */
    public void setBgMusicAlpha(boolean alpha) {
        this.bgMusicAlpha = alpha;
    }

    /**
     * 背景音在开头淡入、在结尾淡出的时间
     */
    public void setFadeDurations(long fadeIn, long fadeOut) {
        this.fadeInMs = Math.max(0, fadeIn);
        this.fadeOutMs = Math.max(0, fadeOut);
    }

    public void release() {
        released = true;
    }

    @Override
    public void run() {
        if (bits != 16) {
            fail(4);
            return;
        }
        byte[] tts = readAll(ttsPcmPath);
        if (tts == null) {
            fail(1);
            return;
        }
        byte[] bgm = new byte[0];
        if (bgmPcmPath != null && bgmPcmPath.length() > 0) {
            bgm = readAll(bgmPcmPath);
            if (bgm == null) {
                fail(2);
                return;
            }
        }
        int frameBytes = 2 * channels;
        long ttsFrames = tts.length / frameBytes;
        long bgmFrames = bgm.length / frameBytes;
        long gapFrames = toFrames(segmentGapMs);
        long ttsStart = toFrames(ttsDelayMs);
        long period = ttsFrames + gapFrames;
        long totalFrames = ttsStart + loopCount * ttsFrames + (loopCount - 1) * gapFrames + toFrames(bgmTailMs);
        long bgmStart = toFrames(bgmOffsetMs);
        long fadeIn = toFrames(fadeInMs);
        long fadeOut = toFrames(fadeOutMs);
        float dampedGain = 1f - dampingPercent / 100f;
        float rampStep = bgMusicAlpha ? (1f - dampedGain) / Math.max(1, toFrames(ALPHA_RAMP_MS)) : 1f;
        float duck = 1f;

        OutputStream out = null;
        boolean ok = false;
        try {
            File outFile = new File(outPcmPath);
            if (outFile.getParentFile() != null) {
                outFile.getParentFile().mkdirs();
            }
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            byte[] block = new byte[BLOCK_FRAMES * frameBytes];
            int lastPercent = -1;
            for (long frame = 0; frame < totalFrames; ) {
                if (released) {
                    break;
                }
                int count = (int) Math.min(BLOCK_FRAMES, totalFrames - frame);
                int segment = 0;
                for (int i = 0; i < count; i++, frame++) {
                    long ttsFrame = -1;
                    long rel = frame - ttsStart;
                    if (rel >= 0 && period > 0) {
                        long rep = rel / period;
                        long pos = rel % period;
                        if (rep < loopCount && pos < ttsFrames) {
                            ttsFrame = pos;
                            segment = (int) rep;
                        }
                    }
                    float target = ttsFrame >= 0 ? dampedGain : 1f;
                    if (duck < target) {
                        duck = Math.min(target, duck + rampStep);
                    } else if (duck > target) {
                        duck = Math.max(target, duck - rampStep);
                    }
                    float fade = 1f;
                    if (fadeIn > 0 && frame < fadeIn) {
                        fade = (float) frame / fadeIn;
                    }
                    if (fadeOut > 0 && totalFrames - frame < fadeOut) {
                        fade = Math.min(fade, (float) (totalFrames - frame) / fadeOut);
                    }
                    float bgGain = bgVolume * duck * fade;
                    long bgmFrame = bgmFrames > 0 ? (bgmStart + frame) % bgmFrames : -1;
                    for (int c = 0; c < channels; c++) {
                        float v = 0;
                        if (ttsFrame >= 0) {
                            v += sample(tts, (int) (ttsFrame * frameBytes) + 2 * c) * fgVolume;
                        }
                        if (bgmFrame >= 0) {
                            v += sample(bgm, (int) (bgmFrame * frameBytes) + 2 * c) * bgGain;
                        }
                        int s = Math.round(v);
                        if (s > Short.MAX_VALUE) {
                            s = Short.MAX_VALUE;
                        } else if (s < Short.MIN_VALUE) {
                            s = Short.MIN_VALUE;
                        }
                        int at = i * frameBytes + 2 * c;
                        block[at] = (byte) s;
                        block[at + 1] = (byte) (s >> 8);
                    }
                }
                out.write(block, 0, count * frameBytes);
                int percent = (int) (frame * 100 / totalFrames);
                if (percent != lastPercent && callback != null) {
                    lastPercent = percent;
                    callback.onMixProgress(0, segment, percent);
                }
            }
            out.close();
            out = null;
            ok = !released;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (released) {
            new File(outPcmPath).delete();
            return;
        }
        if (!ok) {
            fail(3);
            return;
        }
        if (callback != null) {
            callback.onMixComplete(outPcmPath, MixTask.TYPE_MIX);
        }
    }

    private long toFrames(long ms) {
        return ms * sampleRate / 1000L;
    }

    private static int sample(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] << 8));
    }

    private void fail(int errorCode) {
        if (!released && callback != null) {
            callback.onMixError(errorCode, MixTask.TYPE_MIX);
        }
    }

    private static byte[] readAll(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int offset = 0;
            while (offset < data.length) {
                int n = in.read(data, offset, data.length - offset);
                if (n < 0) {
                    break;
                }
                offset += n;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
