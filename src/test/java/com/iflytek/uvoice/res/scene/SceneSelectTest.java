/*
 * Drives the scene entry of the home tab through the real screens, against a local API server that
 * runs for the whole class. The test taps the synthesis-scene button, waits for the server's
 * scenes and picks one. It then inspects the intent the scene screen starts before following it,
 * so the scene, tag, speaker and music extras are checked as handed on. It backs out to the home
 * screen and repeats through the real-speaker button, where a tag leads to a speaker list filtered
 * to that tag.
 */
package com.iflytek.uvoice.res.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.res.SpeakerListActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import apiserver.ApiServer;
import host.AppHost;
import host.DeviceHost;
import host.RunApp;
import host.Views;

/**
 * 我要配音 on the home tab: the synthesis scenes of the server; choosing one opens the create screen with the
 * scene, a speaker and a background music of that scene. The real-speaker side lists its tags, each opening
 * the real speakers of the tag.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneSelectTest {

    /**
     * Started once for the class, before any test, because every screen below loads its lists from
     * this server.
     */
    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /**
     * Collects all text under the content view into one string, so a label can be found wherever
     * it sits in the layout.
     */
    private static String shown(Activity activity) {
        return AppHost.texts(activity.findViewById(android.R.id.content)).toString();
    }

    @Test
    public void aChosenSceneOpensTheCreateScreenWithItAndRealTagsOpenTheirSpeakers() {
        // Granted before the app starts, ahead of any screen that asks for them.
        DeviceHost.grantPermissions();
        Activity home = RunApp.startToHome();
        View page = RunApp.currentPage(home);
        Views.first(page, R.id.robot_audio_simple).performClick();
        Activity scenes = AppHost.follow(home);
        assertTrue(scenes instanceof SceneSelectActivity);
        // The scenes arrive from the server asynchronously, so the test polls for up to 20 seconds
        // for one label; the second label is then expected from the same load.
        assertTrue(shown(scenes), AppHost.runUntil(() -> shown(scenes).contains("店铺促销"), 20000));
        assertTrue(shown(scenes), shown(scenes).contains("有声阅读"));

        Views.clickable(Views.withText(scenes.findViewById(android.R.id.content), "店铺促销")).performClick();
        // The create intent may only be started after further work, so it is awaited; peeking
        // leaves it queued, so the follow below can still take it.
        assertTrue(AppHost.runUntil(() -> Shadows.shadowOf(scenes).peekNextStartedActivity() != null, 20000));
        Intent create = Shadows.shadowOf(scenes).peekNextStartedActivity();
        assertEquals(CreateWorkActivity.class.getName(), create.getComponent().getClassName());
        // The scene comes under Scene.KEY and the rest under literal keys; scene 1 must carry
        // speaker 1001 and music 3001 from the server's data.
        Scene scene = (Scene) create.getSerializableExtra(Scene.KEY);
        assertEquals(1, scene.getSceneNo());
        assertEquals("店铺促销", ((Tag) create.getSerializableExtra("tag")).getTagName());
        assertEquals("1001", ((Speaker) create.getSerializableExtra("anchor")).speaker_no);
        assertEquals("3001", ((BgMusic) create.getSerializableExtra("bgmusic")).music_id);
        Activity createScreen = AppHost.follow(scenes);
        assertTrue(createScreen instanceof CreateWorkActivity);
        // Backing out twice returns to the home screen, so the same page view serves the second
        // button.
        AppHost.back(createScreen, scenes);
        AppHost.back(scenes, home);

        // the real-speaker side: its tags, each opening the real speakers of the tag
        Views.first(page, R.id.man_audio_simple).performClick();
        Activity real = AppHost.follow(home);
        assertTrue(real instanceof SceneSelectActivity);
        assertTrue(shown(real), AppHost.runUntil(() -> shown(real).contains("真人主播配音"), 20000));
        // The same label is a tag on this side, and here it opens a speaker list instead of the
        // create screen.
        Views.clickable(Views.withText(real.findViewById(android.R.id.content), "店铺促销")).performClick();
        Activity speakers = AppHost.follow(real);
        assertTrue(speakers instanceof SpeakerListActivity);
        assertTrue(shown(speakers), AppHost.runUntil(() -> shown(speakers).contains("晓晓"), 20000));
        // One name must show and another must not, so the list holds only the tag's speakers and
        // not every speaker.
        assertTrue(shown(speakers), !shown(speakers).contains("小燕"));
    }
}
