package host;

import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Host part of Robolectric: android.media.MediaPlayer plays any data source (an audio URL of the server
 * stand-in, a local file) as a device does: prepared after a short while, then playing for the given length,
 * then complete. Robolectric on its own refuses every data source it was not told about. Its setting lasts
 * for the running test.
 */
public final class MediaHost {

    private MediaHost() {
    }

    /** Every data source plays for the given length (milliseconds of the main looper's clock). */
    public static void playsFor(int durationMillis) {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(durationMillis, 100));
    }

    /**
     * android.media.AudioTrack plays what is written in real time, as a device does: a write returns after the
     * length of the audio it wrote (Robolectric on its own takes any write at once, so a streaming player runs
     * dry and waits for data over and over). Its setting lasts for the running test.
     */
    public static void audioTrackPlaysInRealTime() {
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            int frameBytes = format.getChannelCount()
                    * (format.getEncoding() == android.media.AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
            long millis = data.length * 1000L / Math.max(1, format.getSampleRate() * frameBytes);
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }
}
