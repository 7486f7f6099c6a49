package host;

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
        // Every data source gets the same length and a 100 ms preparation delay. The provider
        // replaces any set earlier in the test.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(durationMillis, 100));
    }
}
