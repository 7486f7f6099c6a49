package host;

import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Host part of Robolectric: android.graphics.Movie (an animated GIF) decodes as on a device. Robolectric on its
 * own has no Movie: decodeStream answers null. Here a GIF decodes to a Movie with the GIF's size and length (the
 * sum of its frame delays); other data decodes to null, as on a device. Registered in robolectric.properties.
 */
@Implements(Movie.class)
public class MovieShadow {

    private int width;
    private int height;
    private int duration;

    @Implementation
    protected static Movie decodeStream(InputStream in) {
        byte[] gif;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads until read() returns 0 or -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            gif = out.toByteArray();
        } catch (IOException e) {
            return null;
        }
        // Fewer than 10 bytes cannot hold the signature and the width and height.
        if (gif.length < 10 || gif[0] != 'G' || gif[1] != 'I' || gif[2] != 'F') {
            return null;
        }
        // A nonzero handle, since Movie's constructor refuses 0.
        Movie movie = ReflectionHelpers.callConstructor(Movie.class,
                ReflectionHelpers.ClassParameter.from(long.class, 1L));
        MovieShadow shadow = Shadow.extract(movie);
        // Little-endian 16-bit values: bytes 0x40 0x01 give 320.
        shadow.width = (gif[6] & 0xFF) | (gif[7] & 0xFF) << 8;
        shadow.height = (gif[8] & 0xFF) | (gif[9] & 0xFF) << 8;
        // graphic control extensions (0x21 0xF9 0x04): the delay of a frame in hundredths of a second
        for (int i = 0; i + 5 < gif.length; i++) {
            if ((gif[i] & 0xFF) == 0x21 && (gif[i + 1] & 0xFF) == 0xF9 && gif[i + 2] == 4) {
                // Hundredths of a second × 10 gives milliseconds: a delay of 5 adds 50 ms.
                shadow.duration += ((gif[i + 4] & 0xFF) | (gif[i + 5] & 0xFF) << 8) * 10;
            }
        }
        return movie;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        return duration;
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        // Any time is accepted; the shadow keeps no current frame.
        return true;
    }

    /**
     * The handle is not native memory, so there is nothing to free.
     */
    @Implementation
    protected static void nativeDestructor(long nativeMovie) {
    }
}
