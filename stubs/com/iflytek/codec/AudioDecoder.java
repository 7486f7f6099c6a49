// Replacement for the maker's native audio decoder: decodes MP3 to 16-bit PCM with JLayer (javazoom:jlayer).
// It works in pull mode (getType() != 1): the caller hands it an input and an output stream and getResult() runs the loop.
package com.iflytek.codec;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * getResult() reads frames through PullInput, which turns a zero-byte read into end of stream,
 * decodes each one and writes its samples to the output as little-endian byte pairs until the
 * input ends or close() is called. The first frame sets format and bitrate, which stay null and 0
 * before it. The timestamp is the summed length of the frames written before the current one. An
 * exception after close() still returns 0; before close(), it returns -1.
 */
public class AudioDecoder {

    /** 推模式：由 decode() 逐块解码 */
    public static final int TYPE_PUSH = 1;
    /** 拉模式：由 getResult() 从输入流读取并写入输出流 */
    public static final int TYPE_PULL = 2;
    /** 时长未知，由调用方按格式和文件长度计算 */
    public static final int DURATION_UNKNOWN = -6;

    private static final int CHUNK_SIZE = 4096;

    private InputStream input;
    private OutputStream output;
    private volatile boolean closed = false;
    private volatile AudioFormat format;
    private volatile int bitrate;
    private volatile long timestamp;

    public int getType() {
        return TYPE_PULL;
    }

    public AudioFormat getFormat() {
        return format;
    }

    /** 码率（bps），解出第一帧之前为0 */
    public int getBitrate() {
        return bitrate;
    }

    public int getChunkSize() {
        return CHUNK_SIZE;
    }

    public int getOutputBufferSize(int chunkSize) {
        // MP3 的压缩比一般不超过 1:32
        return chunkSize * 32;
    }

    /**
     * 推模式解码。本解码器只工作在拉模式（见 getType()），此处不解码。
     *
     * @return 输出的 PCM 字节数，-1 表示不支持
     */
    public int decode(byte[] in, int len, byte[] out, boolean eos) {
        return -1;
    }

    /** 最近一次输出的 PCM 数据的起始时间（ms） */
    public long getTimestamp() {
        return timestamp;
    }

    public long getDuration() {
        return DURATION_UNKNOWN;
    }

    public void setInputStream(InputStream in) {
        this.input = in;
    }

    public void setOutputStream(OutputStream out) {
        this.output = out;
    }

    /**
     * 拉模式解码循环：读取全部输入，逐帧输出 PCM（16位，小端），直到输入结束或 close()。
     *
     * @return 0 正常结束，-1 出错
     */
    public int getResult() {
        if (input == null || output == null) {
            return -1;
        }
        Bitstream bitstream = new Bitstream(new PullInput(input));
        Decoder decoder = new Decoder();
        double decodedMs = 0;
        try {
            while (!closed) {
                Header header = bitstream.readFrame();
                if (header == null) {
                    break;
                }
                SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                bitstream.closeFrame();
                int channels = samples.getChannelCount();
                if (format == null) {
                    bitrate = header.bitrate();
                    format = new AudioFormat(samples.getSampleFrequency(),
                            channels == 1 ? android.media.AudioFormat.CHANNEL_OUT_MONO
                                    : android.media.AudioFormat.CHANNEL_OUT_STEREO,
                            android.media.AudioFormat.ENCODING_PCM_16BIT, 2 * channels);
                }
                int count = samples.getBufferLength();
                if (count <= 0) {
                    continue;
                }
                short[] pcm = samples.getBuffer();
                byte[] bytes = new byte[count * 2];
                for (int i = 0; i < count; i++) {
                    bytes[2 * i] = (byte) pcm[i];
                    bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
                }
                timestamp = (long) decodedMs;
                decodedMs += header.ms_per_frame();
                output.write(bytes);
            }
            return 0;
        } catch (Exception e) {
            return closed ? 0 : -1;
        } finally {
            try {
                bitstream.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public void close() {
        closed = true;
    }

    public void destroy() {
        closed = true;
        input = null;
        output = null;
    }

    /**
     * 只通过 read(byte[]) 读取源数据（流式播放器的输入流只实现了这一个方法），读到0字节视为结束。
     */
    private static class PullInput extends InputStream {
        private final InputStream source;

        PullInput(InputStream source) {
            this.source = source;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) <= 0 ? -1 : (one[0] & 0xFF);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            byte[] tmp = new byte[len];
            int n = source.read(tmp);
            if (n <= 0) {
                return -1;
            }
            System.arraycopy(tmp, 0, b, off, n);
            return n;
        }
    }
}
