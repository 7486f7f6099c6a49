// Stand-in for the maker's native ffmpeg library. It reads the command line and writes the output file the callers
// expect: for raw PCM output ("-f s16le") it decodes an MP3 (with JLayer) or WAV input and converts it to the
// requested rate ("-ar") and channel count ("-ac"); for any other output (filters, mixing, muxing) it copies one of
// the inputs unchanged. It does not apply filters or mix streams.
package com.iflytek.ffmpeg;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FFMPEGCoder {

    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".avi", ".h264", ".mov", ".3gp"};

    /**
     * @param argc 参数个数
     * @param argv 命令行，argv[0] 为 "ffmpeg"，最后一个参数为输出文件
     * @return 0 成功，-1 失败
     */
    public static int ffmpegcore(int argc, String[] argv) {
        if (argv == null || argc < 2 || argc > argv.length) {
            return -1;
        }
        List<String> inputs = new ArrayList<String>();
        String format = null;
        int rate = 0;
        int channels = 0;
        // Only -i, -f, -ar and -ac are read, wherever they stand, and every other option (filters,
        // seeks, durations) is ignored. Real ffmpeg applies an option placed before an -i to that
        // input.
        for (int i = 1; i < argc - 1; i++) {
            String arg = argv[i];
            String value = argv[i + 1];
            if ("-i".equals(arg)) {
                inputs.add(value);
            } else if ("-f".equals(arg)) {
                format = value;
            } else if ("-ar".equals(arg)) {
                rate = parseRate(value);
            } else if ("-ac".equals(arg)) {
                channels = parseInt(value);
            }
        }
        String output = argv[argc - 1];
        if (inputs.isEmpty()) {
            return -1;
        }
        File outFile = new File(output);
        if (outFile.getParentFile() != null) {
            outFile.getParentFile().mkdirs();
        }
        try {
            if ("s16le".equals(format)) {
                // Only the first input is decoded, and only MP3 (through JLayer) or 16-bit WAV is
                // understood, where ffmpeg would decode most audio and video formats.
                return toPcm(inputs.get(0), output, rate, channels);
            }
            String source = pickSource(inputs, output);
            if (source == null) {
                return -1;
            }
            copy(new FileInputStream(source), outFile);
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static String pickSource(List<String> inputs, String output) {
        boolean videoOut = isVideo(output);
        String first = null;
        for (String input : inputs) {
            if (!new File(input).isFile()) {
                continue;
            }
            if (first == null) {
                first = input;
            }
            if (videoOut && isVideo(input)) {
                return input;
            }
        }
        return first;
    }

    private static boolean isVideo(String path) {
        String lower = path.toLowerCase(Locale.US);
        for (String ext : VIDEO_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 解码为16位小端 PCM，解码失败时写出空文件并返回-1
     */
    private static int toPcm(String input, String output, int rate, int channels) throws IOException {
        int[] format = new int[2];
        short[] samples = decodeMp3(input, format);
        if (samples == null) {
            samples = readWav(input, format);
        }
        OutputStream out = new BufferedOutputStream(new FileOutputStream(output));
        try {
            if (samples == null) {
                return -1;
            }
            int srcRate = format[0];
            int srcChannels = format[1];
            int dstRate = rate > 0 ? rate : srcRate;
            int dstChannels = channels > 0 ? channels : srcChannels;
            long srcFrames = samples.length / srcChannels;
            long dstFrames = srcFrames * dstRate / srcRate;
            byte[] frame = new byte[2 * dstChannels];
            for (long f = 0; f < dstFrames; f++) {
                // 线性插值重采样
                double pos = (double) f * srcRate / dstRate;
                long i0 = (long) pos;
                long i1 = Math.min(i0 + 1, srcFrames - 1);
                double t = pos - i0;
                for (int c = 0; c < dstChannels; c++) {
                    double v0 = channelValue(samples, i0, c, srcChannels, dstChannels);
                    double v1 = channelValue(samples, i1, c, srcChannels, dstChannels);
                    int v = (int) Math.round(v0 + (v1 - v0) * t);
                    frame[2 * c] = (byte) v;
                    frame[2 * c + 1] = (byte) (v >> 8);
                }
                out.write(frame);
            }
            return 0;
        } finally {
            out.close();
        }
    }

    /**
     * 单声道输出时取各声道的平均值
     */
    private static double channelValue(short[] samples, long frame, int channel, int srcChannels, int dstChannels) {
        int base = (int) (frame * srcChannels);
        // Mono output averages all source channels. For any other count, output channel c copies
        // source channel c, or the last source channel when c is past it. So 5.1 to stereo keeps
        // only the first two channels instead of ffmpeg's downmix.
        if (dstChannels == 1 && srcChannels > 1) {
            double sum = 0;
            for (int c = 0; c < srcChannels; c++) {
                sum += samples[base + c];
            }
            return sum / srcChannels;
        }
        return samples[base + Math.min(channel, srcChannels - 1)];
    }

    /**
     * @param format 输出：采样率、声道数
     * @return 交错的采样，不是 MP3 时返回null
     */
    private static short[] decodeMp3(String path, int[] format) {
        Bitstream bitstream = null;
        try {
            bitstream = new Bitstream(new BufferedInputStream(new FileInputStream(path)));
            Decoder decoder = new Decoder();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                bitstream.closeFrame();
                format[0] = buffer.getSampleFrequency();
                format[1] = buffer.getChannelCount();
                short[] data = buffer.getBuffer();
                int count = buffer.getBufferLength();
                for (int i = 0; i < count; i++) {
                    pcm.write(data[i]);
                    pcm.write(data[i] >> 8);
                }
            }
            if (pcm.size() == 0) {
                return null;
            }
            return toShorts(pcm.toByteArray(), 0);
        } catch (Exception e) {
            return null;
        } finally {
            if (bitstream != null) {
                try {
                    bitstream.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 16位 PCM 的 WAV 文件
     */
    private static short[] readWav(String path, int[] format) throws IOException {
        File file = new File(path);
        if (!file.isFile() || file.length() < 44) {
            return null;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        copy(new FileInputStream(file), data);
        byte[] bytes = data.toByteArray();
        if (bytes[0] != 'R' || bytes[1] != 'I' || bytes[2] != 'F' || bytes[3] != 'F'
                || bytes[8] != 'W' || bytes[9] != 'A' || bytes[10] != 'V' || bytes[11] != 'E'
                || (bytes[34] & 0xFF) != 16) {
            return null;
        }
        format[1] = (bytes[22] & 0xFF) | ((bytes[23] & 0xFF) << 8);
        format[0] = (bytes[24] & 0xFF) | ((bytes[25] & 0xFF) << 8) | ((bytes[26] & 0xFF) << 16)
                | ((bytes[27] & 0xFF) << 24);
        // Samples are read from byte 44 onward, so the data must follow a plain 44-byte header,
        // whereas ffmpeg walks the RIFF chunks to find the data chunk.
        return format[1] > 0 && format[0] > 0 ? toShorts(bytes, 44) : null;
    }

    private static short[] toShorts(byte[] bytes, int offset) {
        short[] samples = new short[(bytes.length - offset) / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((bytes[offset + 2 * i] & 0xFF) | (bytes[offset + 2 * i + 1] << 8));
        }
        return samples;
    }

    private static void copy(InputStream in, File target) throws IOException {
        copy(in, new FileOutputStream(target));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static int parseRate(String value) {
        String v = value.toLowerCase(Locale.US);
        if (v.endsWith("k")) {
            return (int) (Double.parseDouble(v.substring(0, v.length() - 1)) * 1000);
        }
        return parseInt(v);
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
