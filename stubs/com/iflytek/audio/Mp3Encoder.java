// Replacement for the maker's native MP3 encoder: encodes a 16-bit little-endian PCM file to MP3 with
// jump3r (de.sciss:jump3r, a Java port of LAME). Run it on a background thread (it is a Runnable).
package com.iflytek.audio;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Mp3Encoder implements Runnable {

    private static final int ERROR_IO = 1;
    private static final int ERROR_ENCODE = 2;
    private static final int PCM_CHUNK = 8192;

    private final String pcmPath;
    private final String mp3Path;
    private final int channels;
    private final int sampleRate;
    private final int kbps;
    private final EncodeCallbacks.Listener listener;
    private volatile boolean cancelled = false;

    /**
     * @param pcmPath    PCM 文件（16位，小端）
     * @param mp3Path    输出的 MP3 文件
     * @param channels   声道数
     * @param sampleRate 采样率
     * @param kbps       码率
     */
    public Mp3Encoder(String pcmPath, String mp3Path, int channels, int sampleRate, int kbps,
                      EncodeCallbacks.Listener listener) {
        this.pcmPath = pcmPath;
        this.mp3Path = mp3Path;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.kbps = kbps;
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        File pcm = new File(pcmPath);
        long total = pcm.length();
        InputStream in = null;
        OutputStream out = null;
        LameEncoder encoder = null;
        int error = 0;
        try {
            javax.sound.sampled.AudioFormat format =
                    new javax.sound.sampled.AudioFormat(sampleRate, 16, channels, true, false);
            encoder = new LameEncoder(format, kbps,
                    channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                    LameEncoder.QUALITY_MIDDLE, false);
            in = new FileInputStream(pcm);
            File mp3 = new File(mp3Path);
            if (mp3.getParentFile() != null) {
                mp3.getParentFile().mkdirs();
            }
            out = new FileOutputStream(mp3);
            byte[] pcmBuffer = new byte[PCM_CHUNK];
            // LAME 的最坏情况：1.25 * 采样数 + 7200
            byte[] mp3Buffer = new byte[Math.max(encoder.getMP3BufferSize(), PCM_CHUNK / 2 * 5 / 4 + 7200)];
            long read = 0;
            int lastPercent = -1;
            int count;
            while ((count = readFully(in, pcmBuffer)) > 0) {
                if (cancelled) {
                    break;
                }
                int bytes = encoder.encodeBuffer(pcmBuffer, 0, count, mp3Buffer);
                if (bytes < 0) {
                    error = ERROR_ENCODE;
                    break;
                }
                out.write(mp3Buffer, 0, bytes);
                read += count;
                int percent = total > 0 ? (int) (read * 100 / total) : 100;
                if (percent != lastPercent && listener != null) {
                    lastPercent = percent;
                    listener.onEncodeProgress((int) read, (int) total, percent);
                }
            }
            if (error == 0) {
                int bytes = encoder.encodeFinish(mp3Buffer);
                if (bytes > 0) {
                    out.write(mp3Buffer, 0, bytes);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = ERROR_IO;
        } catch (RuntimeException e) {
            e.printStackTrace();
            error = ERROR_ENCODE;
        } finally {
            if (encoder != null) {
                encoder.close();
            }
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (listener == null || cancelled) {
            return;
        }
        if (error != 0) {
            new File(mp3Path).delete();
            listener.onEncodeError(0, error);
        } else {
            int frameBytes = 2 * Math.max(1, channels);
            listener.onEncodeFinished(mp3Path, (int) (total / frameBytes * 1000L / sampleRate));
        }
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int n = in.read(buffer, offset, buffer.length - offset);
            if (n < 0) {
                break;
            }
            offset += n;
        }
        return offset;
    }
}
