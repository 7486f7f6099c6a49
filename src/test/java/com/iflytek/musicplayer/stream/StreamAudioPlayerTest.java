/*
 * Each playback test builds a player with start(), feeds it from a PushSource thread and lets an
 * Events object record every callback, while AppHost.runUntil advances the app until the expected
 * event or the time limit. The PushSource either pushes its bytes in 1000-byte chunks and ends the
 * stream, or reports a network error before any data. To check that nothing was lost, pcmLength
 * decodes the same MP3 with JLayer and gives the exact PCM byte count the player should have
 * played. The last test drives ItemQueue on its own: capacity, order, byte totals and peeks.
 */
package com.iflytek.musicplayer.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.musicplayer.MusicPlayer.PlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import host.AudioTrackHostShadow;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * The streaming player (what previews a synthesis): the chunks a data source pushes are queued, decoded and
 * played in order through the framework's AudioTrack until the stream ends; a stream it cannot decode and a data
 * source that fails are told to the error listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioTrackHostShadow.class)
public class StreamAudioPlayerTest {

    /** Two seconds of MP3, as the synthesis server answers a short text. */
    private static byte[] speech() throws IOException {
        // MP3 frames stand on their own, so two copies laid back to back still decode as one
        // stream twice as long.
        byte[] second = Files.readAllBytes(Paths.get("stubs/apiserver/files/audio/tone.mp3"));
        byte[] two = new byte[second.length * 2];
        System.arraycopy(second, 0, two, 0, second.length);
        System.arraycopy(second, 0, two, second.length, second.length);
        return two;
    }

    /** A data source that pushes the bytes in chunks from its own thread, then ends (or fails before any data). */
    private static final class PushSource extends DataSource2 {
        /**
         * The whole stream, sliced into chunks on open.
         */
        private final byte[] bytes;
        /**
         * When true, open reports an error and sends nothing else.
         */
        private final boolean fail;

        PushSource(byte[] bytes, boolean fail) {
            this.bytes = bytes;
            this.fail = fail;
        }

        @Override
        public void open(String path, int chunkSize, boolean cache) {
            // Callbacks come from this thread, not the main looper, so the player must accept data
            // pushed from another thread.
            new Thread(() -> {
                if (fail) {
                    // Raised with code 1 before onLength or any data; aFailingSourceIsAnError
                    // expects the player's error listener to receive what == 0 for it.
                    errorListener.onNetworkError(1);
                    return;
                }
                // Length and open come first, then slices of at most 1000 bytes: 2500 bytes would
                // go as 1000, 1000, 500.
                callback.onLength(bytes.length);
                callback.onSourceOpened(path);
                for (int at = 0; at < bytes.length; at += 1000) {
                    byte[] chunk = new byte[Math.min(1000, bytes.length - at)];
                    System.arraycopy(bytes, at, chunk, 0, chunk.length);
                    callback.onDataReceived(chunk, chunk.length);
                }
                // Only after the last chunk, so the player can finish what it queued and then
                // complete.
                listener.onStreamEnd();
            }).start();
        }

        @Override
        public void close() {
        }
    }

    /** What the player told its listeners. */
    private static final class Events implements StreamAudioPlayer.PrepareListener, StreamAudioPlayer.CompleteListener,
            StreamAudioPlayer.ErrorListener, ChunkListener {
        /**
         * Guarded by synchronizing on the list itself, since chunks are reported from a thread
         * other than the test's.
         */
        final List<Long> played = new ArrayList<>();
        /**
         * Volatile so the test thread sees values written by the player's threads.
         */
        volatile int playedBytes;
        volatile int completions;
        volatile Integer error;

        @Override
        public void onDecoderReady(StreamAudioPlayer player) {
            // Starts playback as soon as the decoder is ready, so no test calls play() itself.
            player.play();
        }

        @Override
        public void onComplete(StreamAudioPlayer player) {
            completions++;
        }

        @Override
        public void onError(StreamAudioPlayer player, int what, int extra) {
            error = what;
        }

        @Override
        public void onChunkBefore(AudioChunk chunk) {
            synchronized (played) {
                // Timestamps in play order, checked later to rise strictly.
                played.add(chunk.getTimestamp());
            }
            playedBytes += chunk.getLength();
        }

        @Override
        public void onChunkAfter(AudioChunk chunk) {
        }

        @Override
        public void onStreamEnd() {
        }
    }

    private static StreamAudioPlayer start(DataSource2 source, Events events) {
        // Its handler is bound to the main looper, the one the test advances.
        StreamAudioPlayer player = new StreamAudioPlayer(new Handler(Looper.getMainLooper()));
        player.setPrepareListener(events);
        player.setCompleteListener(events);
        player.setErrorListener(events);
        player.setChunkListener(events);
        // Listeners are set before the source and before opening, so no early event can go
        // unheard.
        player.setDataSource(source);
        // Opening comes before prepareAsync; the same order is used in every test.
        player.openAsync("http://m.dubbing.example/tts", 1);
        player.prepareAsync();
        return player;
    }

    /** The PCM bytes of the MP3, decoded frame by frame. */
    private static int pcmLength(byte[] mp3) throws Exception {
        Bitstream bitstream = new Bitstream(new ByteArrayInputStream(mp3));
        Decoder decoder = new Decoder();
        int total = 0;
        // readFrame gives null at the end of the data, which ends the loop.
        for (Header header = bitstream.readFrame(); header != null; header = bitstream.readFrame()) {
            // getBufferLength counts 16-bit samples, so times 2 gives bytes.
            total += ((SampleBuffer) decoder.decodeFrame(header, bitstream)).getBufferLength() * 2;
            // Needed before the next readFrame can read the following frame.
            bitstream.closeFrame();
        }
        return total;
    }

    @Test
    public void playsAStreamInOrderToItsEnd() throws Exception {
        byte[] speech = speech();
        Events events = new Events();
        StreamAudioPlayer player = start(new PushSource(speech, false), events);

        // PLAYING must be reached first, so completion is not counted for a stream that never
        // played.
        assertTrue(AppHost.runUntil(() -> player.getState() == PlayerState.PLAYING, 20000));
        assertTrue(AppHost.runUntil(() -> events.completions > 0, 20000));
        // The extra 300 ms let a second completion show up, which the next line would catch.
        AppHost.run(300);
        assertEquals(1, events.completions);
        assertEquals(PlayerState.READY, player.getState());
        assertNull(events.error);
        // every decoded chunk was played, in the order of the stream
        assertEquals(pcmLength(speech), events.playedBytes);
        for (int i = 1; i < events.played.size(); i++) {
            // Strictly greater, so a repeated chunk fails as well as a reordered one.
            assertTrue("chunk " + i + " out of order", events.played.get(i) > events.played.get(i - 1));
        }
    }

    @Test
    public void aStreamThatIsNoAudioIsAnError() {
        byte[] noise = new byte[20000];
        // A repeating byte pattern, i * 7 + 1 cut to a byte, rather than MP3 frames.
        for (int i = 0; i < noise.length; i++) {
            noise[i] = (byte) (i * 7 + 1);
        }
        Events events = new Events();
        StreamAudioPlayer player = start(new PushSource(noise, false), events);

        assertTrue(AppHost.runUntil(() -> events.error != null, 20000));
        assertEquals(0, events.completions);
        // The player failed before any chunk reached the chunk listener.
        assertEquals(0, events.playedBytes);
        assertFalse(player.getState() == PlayerState.PLAYING);
    }

    @Test
    public void aFailingSourceIsAnError() {
        Events events = new Events();
        start(new PushSource(new byte[0], true), events);

        assertTrue(AppHost.runUntil(() -> events.error != null, 20000));
        // The source raised code 1, yet the listener receives 0.
        assertEquals(Integer.valueOf(0), events.error);
        assertEquals(0, events.completions);
    }

    @Test
    public void queueKeepsOrderAndRefusesWhenFull() {
        ItemQueue queue = new ItemQueue();
        // Capacity counts chunks, not bytes: two chunks of 3 and 2 bytes fill it.
        queue.setCapacity(2);
        AudioChunk first = new AudioChunk(new byte[] {1, 2, 3}, 3);
        first.setTimestamp(10);
        AudioChunk second = new AudioChunk(new byte[] {4, 5}, 2);
        second.setTimestamp(20);

        assertTrue(queue.add(first));
        assertTrue(queue.add(second));
        assertTrue(queue.isFull());
        // Refused with false and not added: the total stays 5 below.
        assertFalse(queue.add(new AudioChunk(new byte[] {6}, 1)));
        assertEquals(5, queue.totalBytes());
        // peekBytes joins the data of every queued chunk in order, while peekTimestamp is the
        // head's.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, queue.peekBytes());
        assertEquals(10, queue.peekTimestamp());

        assertTrue(queue.poll() == first);
        assertEquals(2, queue.totalBytes());
        // One poll frees a place, so the chunk refused earlier now fits.
        assertTrue(queue.add(new AudioChunk(new byte[] {6}, 1)));
        assertTrue(queue.poll() == second);
        assertEquals(6, queue.poll().getData()[0]);
        assertNull(queue.poll());
        // An empty queue reports timestamp -1 and 0 bytes.
        assertEquals(-1, queue.peekTimestamp());
        assertEquals(0, queue.totalBytes());
    }
}
