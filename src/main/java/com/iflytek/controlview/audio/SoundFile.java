/*
 * Decodes a WAV or MP3 file into a compact summary: sample rate, channel count, samples per frame,
 * total samples per channel and one RMS gain per frame. load chooses the decoder from the format
 * string. readWav parses the RIFF chunks itself and groups the PCM data into fixed frames of 1024
 * samples, while readMp3 uses the JLayer decoder and records one gain per MP3 frame. Both readers
 * append gains through addFrameGain and finish with trimGains, so a returned object's gain array
 * is exactly numFrames long. Decoding runs on the caller's thread and can be cut short by a
 * ProgressListener.
 */
package com.iflytek.controlview.audio;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * 解码后的音频概要：按帧记录音量(gain)，供波形控件绘制
 */
public class SoundFile {

    /**
     * 解码进度回调，返回 false 时停止解码
     */
    public interface ProgressListener {
        /**
         * The fraction runs from 0 to 1: bytes consumed over file size for MP3, and data bytes
         * read over data chunk size for WAV.
         */
        boolean reportProgress(double fractionComplete);
    }

    /** wav 每帧采样数 */
    private static final int WAV_SAMPLES_PER_FRAME = 1024;

    /**
     * Stays 0 until a format is read, and getLength treats 0 as no audio.
     */
    private int sampleRate;
    private int channels;
    private int samplesPerFrame;
    private int numFrames;
    /**
     * Grows by doubling, so it can be longer than numFrames until trimGains runs.
     */
    private int[] frameGains = new int[0];
    /**
     * Counts samples per channel, so a stereo file and a mono file of equal length give the same
     * value.
     */
    private long numSamples;

    private SoundFile() {
    }

    /**
     * 解码音频文件
     *
     * @param path     文件路径
     * @param listener 进度回调，可为 null
     * @param format   "mp3" 或 "wav"
     * @return 解码结果；文件不存在或格式不支持时返回 null
     */
    public static SoundFile load(String path, ProgressListener listener, String format) throws IOException {
        // A missing path or a directory returns null without throwing; decode errors surface as
        // IOException.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        SoundFile soundFile = new SoundFile();
        // Format matching ignores case, so "WAV" and "Mp3" both work.
        if ("wav".equalsIgnoreCase(format)) {
            soundFile.readWav(new File(path), listener);
        } else if ("mp3".equalsIgnoreCase(format)) {
            soundFile.readMp3(new File(path), listener);
        } else {
            return null;
        }
        return soundFile;
    }

    /**
     * 时长(毫秒)，0 表示无有效音频
     */
    public int getLength() {
        if (sampleRate <= 0) {
            return 0;
        }
        // e.g. 44100 samples at 44100 Hz give 1000 ms; the long multiplication avoids overflow
        // before the division.
        return (int) (numSamples * 1000L / sampleRate);
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getChannels() {
        return channels;
    }

    private void addFrameGain(int gain) {
        if (numFrames == frameGains.length) {
            // Capacity starts at 64 and doubles (64, 128, 256), keeping appends amortised constant
            // time.
            int[] grown = new int[Math.max(64, frameGains.length * 2)];
            System.arraycopy(frameGains, 0, grown, 0, numFrames);
            frameGains = grown;
        }
        frameGains[numFrames++] = gain;
    }

    private void trimGains() {
        if (frameGains.length != numFrames) {
            int[] trimmed = new int[numFrames];
            System.arraycopy(frameGains, 0, trimmed, 0, numFrames);
            frameGains = trimmed;
        }
    }

    /**
     * 一帧的音量：各声道平均后的均方根
     */
    private static int gainOf(short[] samples, int length, int channelCount) {
        // Empty input or zero channels gives a gain of 0.
        if (length <= 0 || channelCount <= 0) {
            return 0;
        }
        double sum = 0;
        int count = 0;
        // Steps through one interleaved sample group at a time and ignores a trailing partial
        // group; e.g. stereo {100, 300, 200, 400} averages to 200 and 300, giving sqrt((40000 +
        // 90000) / 2) = 254.
        for (int i = 0; i + channelCount <= length; i += channelCount) {
            int value = 0;
            for (int c = 0; c < channelCount; c++) {
                value += samples[i + c];
            }
            // Integer division truncates toward zero.
            value /= channelCount;
            sum += (double) value * value;
            count++;
        }
        return count == 0 ? 0 : (int) Math.sqrt(sum / count);
    }

    private void readMp3(File file, ProgressListener listener) throws IOException {
        // The file size is used only as the denominator for progress.
        long fileSize = file.length();
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        Bitstream bitstream = new Bitstream(in);
        Decoder decoder = new Decoder();
        long bytesRead = 0;
        try {
            while (true) {
                Header header = bitstream.readFrame();
                if (header == null) {
                    break;
                }
                // Progress counts the encoded frame bytes reported by each header.
                bytesRead += header.framesize;
                SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                int channelCount = output.getChannelCount();
                int length = output.getBufferLength();
                // The format values are taken from the first decoded frame only.
                if (sampleRate == 0) {
                    sampleRate = output.getSampleFrequency();
                    channels = channelCount;
                    // The buffer holds interleaved samples, so dividing by the channel count gives
                    // samples per channel per frame, e.g. 2304 / 2 = 1152.
                    samplesPerFrame = length / Math.max(1, channelCount);
                }
                numSamples += length / Math.max(1, channelCount);
                addFrameGain(gainOf(output.getBuffer(), length, channelCount));
                // Releases the current frame before the next readFrame.
                bitstream.closeFrame();
                // A false return from the listener stops decoding but keeps the frames already
                // read.
                if (listener != null && fileSize > 0 && !listener.reportProgress(bytesRead * 1.0 / fileSize)) {
                    break;
                }
            }
        } catch (Exception e) {
            // Only a failure before the first frame is reported, with the exception's message
            // carried into the IOException.
            if (numFrames == 0) {
                throw new IOException("mp3 decode failed: " + e.getMessage());
            }
            // 文件尾部损坏时保留已解码部分
        } finally {
            try {
                // Errors on close are ignored so that the underlying stream is still closed below.
                bitstream.close();
            } catch (Exception e) {
            }
            in.close();
        }
        trimGains();
    }

    private void readWav(File file, ProgressListener listener) throws IOException {
        // Reads the RIFF header, then chunks until the data chunk, then the data in fixed frames;
        // every multi-byte field is little-endian.
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) {
                throw new IOException("not a wav file");
            }
            // The RIFF size is read and discarded; the individual chunk sizes drive the parsing.
            readIntLE(in);
            in.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) {
                throw new IOException("not a wav file");
            }
            int bitsPerSample = 16;
            long dataSize = -1;
            while (true) {
                in.readFully(id);
                // The mask reads the 32-bit size as an unsigned value.
                long chunkSize = readIntLE(in) & 0xffffffffL;
                String chunk = new String(id, "US-ASCII");
                if ("fmt ".equals(chunk)) {
                    readShortLE(in); // audio format
                    channels = readShortLE(in);
                    sampleRate = readIntLE(in);
                    readIntLE(in); // byte rate
                    readShortLE(in); // block align
                    bitsPerSample = readShortLE(in);
                    // Skips any extension bytes past the 16 read here; a chunk size of 16 or less
                    // skips nothing.
                    skipFully(in, chunkSize - 16);
                } else if ("data".equals(chunk)) {
                    dataSize = chunkSize;
                    break;
                } else {
                    // Chunks are padded to an even length, so an odd size skips one extra byte,
                    // e.g. 33 skips 34.
                    skipFully(in, chunkSize + (chunkSize & 1));
                }
            }
            // Only 8-bit or 16-bit PCM with a positive channel count and sample rate goes on to be
            // read.
            if (channels <= 0 || sampleRate <= 0 || (bitsPerSample != 8 && bitsPerSample != 16)) {
                throw new IOException("unsupported wav format");
            }
            samplesPerFrame = WAV_SAMPLES_PER_FRAME;
            int bytesPerSample = bitsPerSample / 8;
            // Bytes per gain frame, e.g. 1024 samples * 2 channels * 2 bytes = 4096.
            int frameBytes = samplesPerFrame * channels * bytesPerSample;
            byte[] buffer = new byte[frameBytes];
            short[] samples = new short[samplesPerFrame * channels];
            long remaining = dataSize;
            long total = dataSize;
            while (remaining > 0) {
                // The last read is limited to what remains in the data chunk.
                int want = (int) Math.min(frameBytes, remaining);
                int got = readUpTo(in, buffer, want);
                if (got <= 0) {
                    break;
                }
                remaining -= got;
                int count = got / bytesPerSample;
                for (int i = 0; i < count; i++) {
                    if (bytesPerSample == 2) {
                        // Little-endian 16-bit: the low byte is read as unsigned, and the high
                        // byte keeps its sign.
                        samples[i] = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
                    } else {
                        // Unsigned 8-bit samples are centred on 128 and shifted up to the 16-bit
                        // range; e.g. 255 becomes 127 << 8 = 32512, and 0 becomes -32768.
                        samples[i] = (short) (((buffer[i] & 0xff) - 128) << 8);
                    }
                }
                // A final short block still produces one frame, with fewer samples.
                numSamples += count / channels;
                addFrameGain(gainOf(samples, count, channels));
                // A short read means the stream ended early, so no further frames follow.
                if (got < want) {
                    break;
                }
                if (listener != null && total > 0 && !listener.reportProgress((total - remaining) * 1.0 / total)) {
                    break;
                }
            }
        } catch (EOFException e) {
            // 数据块长度大于实际数据
        } finally {
            in.close();
        }
        trimGains();
    }

    private static int readUpTo(InputStream in, byte[] buffer, int want) throws IOException {
        int got = 0;
        while (got < want) {
            // Loops because read may return fewer bytes than asked for; it stops at end of stream
            // and returns the partial count.
            int n = in.read(buffer, got, want - got);
            if (n < 0) {
                break;
            }
            got += n;
        }
        return got;
    }

    private static void skipFully(DataInputStream in, long count) throws IOException {
        while (count > 0) {
            // skipBytes may skip fewer bytes than asked, so it repeats. Zero progress means the
            // data has ended and throws EOFException, which readWav catches.
            int skipped = in.skipBytes((int) Math.min(Integer.MAX_VALUE, count));
            if (skipped <= 0) {
                throw new EOFException();
            }
            count -= skipped;
        }
    }

    private static int readIntLE(DataInputStream in) throws IOException {
        int b0 = in.readUnsignedByte();
        int b1 = in.readUnsignedByte();
        int b2 = in.readUnsignedByte();
        int b3 = in.readUnsignedByte();
        // Assembles four bytes, lowest first; e.g. the bytes 0x44, 0xAC, 0, 0 give 44100.
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    private static int readShortLE(DataInputStream in) throws IOException {
        int b0 = in.readUnsignedByte();
        int b1 = in.readUnsignedByte();
        // The result is unsigned, in the range 0 to 65535.
        return b0 | (b1 << 8);
    }
}
