package host;

import android.media.AudioFormat;
import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

/**
 * Host part of Robolectric: android.media.AudioTrack plays what is written in real time, as a device does. A write
 * returns after the length of the audio it wrote, and the track tells its OnPlaybackPositionUpdateListener of the
 * played position (every notification period, and once at the marker). Robolectric on its own takes any write at
 * once (a streaming player then runs dry and waits for data over and over) and never tells the position (a player
 * that waits for the marker never completes). A test class that plays audio takes it with
 * {@code @Config(shadows = AudioTrackHostShadow.class)}.
 */
@Implements(AudioTrack.class)
public class AudioTrackHostShadow extends ShadowAudioTrack {

    /**
     * AudioTrack's own event codes for "marker reached" and "new position".
     */
    private static final int EVENT_MARKER = 3;
    private static final int EVENT_NEW_POS = 4;

    @RealObject
    private AudioTrack realTrack;

    private int markerFrame;
    private boolean markerReached;
    private int periodFrames;
    private long nextPeriodFrame;
    private long playedFrames;

    @Implementation
    protected int native_set_marker_pos(int marker) {
        markerFrame = marker;
        // Setting a marker again rearms it, so it fires once per setting.
        markerReached = false;
        return AudioTrack.SUCCESS;
    }

    @Implementation
    protected int native_get_marker_pos() {
        return markerFrame;
    }

    @Implementation
    protected int native_set_pos_update_period(int updatePeriod) {
        periodFrames = updatePeriod;
        // The period counts from what has played so far, not from frame 0.
        nextPeriodFrame = playedFrames + updatePeriod;
        return AudioTrack.SUCCESS;
    }

    @Implementation
    protected int native_get_pos_update_period() {
        return periodFrames;
    }

    @Override
    @Implementation
    protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes, int format,
            boolean isBlocking) {
        // Only what the write accepted is played; 0 or a negative error code plays nothing.
        int written = super.native_write_byte(audioData, offsetInBytes, sizeInBytes, format, isBlocking);
        if (written > 0) {
            play(written);
        }
        return written;
    }

    /** Plays the written bytes: waits their length, then tells the listener of the positions passed. */
    private void play(int bytes) {
        // 1 byte per sample for 8-bit PCM, else 2. E.g. stereo 16-bit at 44100 Hz: 17640 bytes →
        // 4410 frames → a 100 ms sleep.
        int frameBytes = realTrack.getChannelCount()
                * (realTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
        // Bytes of a partial frame are not counted; Math.max keeps a channel count of 0 from
        // dividing by zero.
        long frames = bytes / Math.max(1, frameBytes);
        try {
            // The writing thread is blocked even for a non-blocking write.
            Thread.sleep(frames * 1000L / Math.max(1, realTrack.getSampleRate()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        playedFrames += frames;
        // A write that passes several periods posts one event per period.
        while (periodFrames > 0 && playedFrames >= nextPeriodFrame) {
            post(EVENT_NEW_POS);
            nextPeriodFrame += periodFrames;
        }
        if (markerFrame > 0 && !markerReached && playedFrames >= markerFrame) {
            markerReached = true;
            post(EVENT_MARKER);
        }
    }

    private void post(int event) {
        // The event goes through AudioTrack's event handler, so the listener runs on that
        // handler's thread, not inside the write.
        ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<AudioTrack>(realTrack)),
                ClassParameter.from(int.class, event), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
    }
}
