/*
 * Writes a known PCM byte pattern to a temporary file, runs WavConverter.convert on it and reads
 * the result back. It checks each little-endian field of the 44-byte header, then that the bytes
 * after the header equal the input. Every expected header number comes from the arguments 16000
 * and 16, mono output and the input length, so changing the rate, bit depth or channel count means
 * changing these numbers together.
 */
package com.iflytek.audio.wav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The speech's PCM becomes a WAV file for the advanced setup's waveform: a 44-byte RIFF header that describes
 * the PCM (16 kHz, 16 bit, mono), then the PCM unchanged.
 */
public class WavConverterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void headerDescribesThePcmThatFollows() throws Exception {
        // An odd length (10001) shows the converter neither pads nor drops a trailing half sample,
        // and the byte values wrap every 256, so any shifted or reordered copy fails the final
        // array comparison.
        byte[] pcm = new byte[10001];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) i;
        }
        File src = folder.newFile("speech.pcm");
        File dest = new File(folder.getRoot(), "speech.wav");
        Files.write(src.toPath(), pcm);

        WavConverter.convert(src.getPath(), dest.getPath(), 16000, 16);

        byte[] wav = Files.readAllBytes(dest.toPath());
        assertEquals(44 + pcm.length, wav.length);
        ByteBuffer header = ByteBuffer.wrap(wav, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", ascii(wav, 0));
        // The RIFF size counts everything after its own 8 bytes: 36 remaining header bytes plus
        // the data, here 36 + 10001 = 10037.
        assertEquals(36 + pcm.length, header.getInt(4));
        assertEquals("WAVE", ascii(wav, 8));
        assertEquals("fmt ", ascii(wav, 12));
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20)); // PCM
        assertEquals(1, header.getShort(22)); // mono
        assertEquals(16000, header.getInt(24));
        // 16000 samples a second times 2 bytes a 16-bit mono frame gives 32000.
        assertEquals(32000, header.getInt(28)); // bytes a second
        assertEquals(2, header.getShort(32)); // bytes a frame
        assertEquals(16, header.getShort(34));
        assertEquals("data", ascii(wav, 36));
        assertEquals(pcm.length, header.getInt(40));
        byte[] data = new byte[pcm.length];
        System.arraycopy(wav, 44, data, 0, data.length);
        assertArrayEquals(pcm, data);
    }

    private static String ascii(byte[] bytes, int at) {
        return new String(bytes, at, 4, StandardCharsets.US_ASCII);
    }
}
