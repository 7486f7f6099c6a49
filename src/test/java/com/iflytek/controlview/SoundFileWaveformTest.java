/*
 * Builds one second of a 440 Hz sine as a 16 kHz, mono, 16-bit WAV in a temporary folder and loads
 * it with SoundFile.load. The first test checks the loaded duration and frame gains. The second
 * hands the sound to a WaveformView laid out 200 pixels wide and checks how milliseconds map to
 * pixels. writeWav assembles the 44-byte header with the little-endian helpers and then appends
 * the samples.
 */
package com.iflytek.controlview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.controlview.audio.SoundFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The advanced-setup screen decodes the speech into a SoundFile (an empty one means the load
 * failed) and lays out its waves with the waveform's time-to-pixel scale.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundFileWaveformTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** One second of a 16 kHz, mono, 16-bit tone as a WAV file. */
    private File writeWav() throws Exception {
        int rate = 16000;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (int i = 0; i < rate; i++) {
            // An amplitude of 8000, well below the 16-bit limit, avoids clipping. Each sample is
            // written low byte first.
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
            pcm.write(s & 0xff);
            pcm.write((s >> 8) & 0xff);
        }
        byte[] data = pcm.toByteArray();
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write("RIFF".getBytes("US-ASCII"));
        writeInt(wav, 36 + data.length);
        wav.write("WAVEfmt ".getBytes("US-ASCII"));
        writeInt(wav, 16);
        writeShort(wav, 1);
        writeShort(wav, 1);
        writeInt(wav, rate);
        // Byte rate is rate × 2 bytes a frame = 32000, followed by a block align of 2.
        writeInt(wav, rate * 2);
        writeShort(wav, 2);
        writeShort(wav, 16);
        wav.write("data".getBytes("US-ASCII"));
        writeInt(wav, data.length);
        wav.write(data);
        File file = folder.newFile("speech.wav");
        FileOutputStream out = new FileOutputStream(file);
        out.write(wav.toByteArray());
        out.close();
        return file;
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
        out.write((v >> 16) & 0xff);
        out.write((v >> 24) & 0xff);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    @Test
    public void wavDecodesToItsDurationAndLoudness() throws Exception {
        SoundFile sound = SoundFile.load(writeWav().getPath(), null, "wav");

        // 16000 samples at 16000 Hz give a length of 1000, one second in milliseconds.
        assertEquals(1000, sound.getLength());
        assertTrue(sound.getNumFrames() > 0);
        // The middle frame lies inside the steady tone, so its gain reflects the sine's amplitude
        // rather than silence.
        assertTrue(sound.getFrameGains()[sound.getNumFrames() / 2] > 1000);
    }

    @Test
    public void waveformSpreadsTheRepeatedSoundOverItsWidth() throws Exception {
        WaveformView view = new WaveformView(RuntimeEnvironment.getApplication());
        view.setSoundFile(SoundFile.load(writeWav().getPath(), null, "wav"));
        // Two repeats of the 1000 ms sound spread over 200 pixels give 10 ms a pixel: 1000 maps to
        // pixel 100, and pixel 150 maps back to 1500.
        view.setRepeateCount(2);
        view.layout(0, 0, 200, 60);

        assertEquals(0, view.getWaveStart());
        assertEquals(200, view.getWaveEnd());
        assertEquals(100, view.toPixel(1000));
        assertEquals(1500, view.toPosition(150));
    }
}
