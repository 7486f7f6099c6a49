/*
 * Picks a decoder for a source, either by file name or by numeric source type, and returns it
 * paired with a format resolver that shares the same decoder instance. Each pair is built fresh,
 * so callers never share decoder state. The resolver reads the first MPEG frame header from a byte
 * prefix with the JLayer Bitstream to build the output format. It estimates duration from the
 * bitrate the paired decoder reports.
 */
package com.iflytek.musicplayer.stream;

import com.iflytek.codec.AudioDecoder;
import com.iflytek.codec.AudioFormat;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

/**
 * 按源类型或名称查找解码器和格式解析器
 */
public class CodecRegistry {

    /** 源类型：MP3 */
    private static final int TYPE_MP3 = 1;
    /** 源类型：非 'ftyp' 头的数据，按 MP3 处理 */
    private static final int TYPE_STREAM = 3;
    /** 源类型：PCM，无需解码 */
    private static final int TYPE_PCM = 4;

    private static CodecRegistry instance;

    /**
     * Lazily creates the one shared registry; synchronized so two threads cannot both create it.
     */
    public static synchronized CodecRegistry getInstance() {
        if (instance == null) {
            instance = new CodecRegistry();
        }
        return instance;
    }

    /**
     * 解码器和与之配套的格式解析器
     */
    public static class CodecPair {
        private final AudioDecoder decoder;
        private final FormatResolver resolver;

        CodecPair(AudioDecoder decoder, FormatResolver resolver) {
            this.decoder = decoder;
            this.resolver = resolver;
        }

        public AudioDecoder getDecoder() {
            return decoder;
        }

        public FormatResolver getResolver() {
            return resolver;
        }
    }

    /**
     * @param name 文件名或地址
     * @return MP4/AAC 不支持，返回null；其他按 MP3 处理
     */
    public CodecPair findPair(String name) {
        // A null name skips the extension check and gets an MP3 pair.
        if (name != null) {
            String lower = name.toLowerCase(Locale.US);
            // Drops any query string before testing the extension, e.g. "Song.M4A?x=1" becomes
            // "song.m4a" and returns null.
            int query = lower.indexOf('?');
            if (query >= 0) {
                lower = lower.substring(0, query);
            }
            if (lower.endsWith(".mp4") || lower.endsWith(".m4a") || lower.endsWith(".aac")) {
                return null;
            }
        }
        return createMp3Pair();
    }

    /**
     * @param sourceType 源类型
     * @return 没有对应解码器时返回null
     */
    public CodecPair findPair(int sourceType) {
        // Types 1 and 3 share the MP3 pair; every other value, including 4, gets null.
        switch (sourceType) {
            case TYPE_MP3:
            case TYPE_STREAM:
                return createMp3Pair();
            default:
                return null;
        }
    }

    private CodecPair createMp3Pair() {
        AudioDecoder decoder = new AudioDecoder();
        return new CodecPair(decoder, new Mp3FormatResolver(decoder));
    }

    /**
     * MP3 格式：解码器解出第一帧后即可给出格式
     */
    private static class Mp3FormatResolver implements FormatResolver {
        private final AudioDecoder decoder;

        Mp3FormatResolver(AudioDecoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public AudioFormat resolve(byte[] head) {
            if (head == null || head.length == 0) {
                return null;
            }
            Bitstream bitstream = new Bitstream(new ByteArrayInputStream(head));
            try {
                Header header = bitstream.readFrame();
                if (header == null) {
                    return null;
                }
                // Only single-channel mode maps to mono; all other modes are decoded as two
                // channels.
                int channels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
                // The last argument is 2 × channels: 2 for mono and 4 for stereo, the byte count
                // of one 16-bit PCM sample frame.
                return new AudioFormat(header.frequency(),
                        channels == 1 ? android.media.AudioFormat.CHANNEL_OUT_MONO
                                : android.media.AudioFormat.CHANNEL_OUT_STEREO,
                        android.media.AudioFormat.ENCODING_PCM_16BIT, 2 * channels);
            } catch (Exception e) {
                // A head too short or malformed to yield a frame gives null instead of an
                // exception.
                return null;
            } finally {
                try {
                    bitstream.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        @Override
        public int computeDuration(AudioFormat format, long fileLength) {
            int bitrate = decoder.getBitrate();
            if (bitrate <= 0 || fileLength <= 0) {
                return 0;
            }
            // Multiplies in long before dividing to keep precision, e.g. 4,000,000 bytes at
            // bitrate 128000 gives 4,000,000 × 8 × 1000 / 128000 = 250000.
            return (int) (fileLength * 8L * 1000L / bitrate);
        }
    }
}
