/*
 * Opens a dubbing with a speech file and a music URL, stops it one second later and then runs the
 * app six more seconds, checking that no deferred step starts the speech after stop().
 */
package com.iflytek.musicplayer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.iflytek.musicplayer.MusicPlayer.PlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import host.MediaHost;

/** A dubbing with background music: the music leads in, then the speech follows, unless the user stopped it. */
@RunWith(RobolectricTestRunner.class)
public class LocalTtsPlayerTest {

    @Test
    public void aDubbingStoppedDuringTheMusicsLeadInDoesNotStartItsSpeechLater() {
        // Media played through MediaHost lasts 60 s here, so the music is still playing when
        // stop() comes at 1000 ms.
        MediaHost.playsFor(60000);
        Context context = RuntimeEnvironment.getApplication();
        MusicPlayer.init(context);
        LocalTtsPlayer player = new LocalTtsPlayer();
        player.attach(context);
        player.open(new LocalTrack("/sdcard/speech.pcm", context, "http://m.dubbing.example/music.mp3", null, null));
        AppHost.run(1000);
        player.stop();
        AppHost.run(6000);
        // READY after the extra 6000 ms means stop() also cancelled the speech that was due after
        // the lead-in.
        assertEquals(PlayerState.READY, player.getState());
    }
}
