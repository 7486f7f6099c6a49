package com.iflytek.uvoice.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.helper.PlayerServiceAccess;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import host.AppHost;
import host.DeviceHost;
import host.MediaHost;
import host.RunApp;
import host.VideoScreens;
import host.Views;

/** The 案例 (samples) tab: audio samples by tag, played from the list, and the video samples, which open. */
@RunWith(RobolectricTestRunner.class)
public class SampleTabTest {

    /**
     * The server is shared by every test of the class.
     */
    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** The page of a pager at a position (pages are laid side by side, one pager width apart). */
    static View pageAt(ViewPager pager, int position) {
        // Pages sit one pager width apart: with a width of 480, page 1 has its left edge at 480.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == position * pager.getWidth()) {
                return page;
            }
        }
        // Null when no child sits there, as for a page that has not been created yet.
        return null;
    }

    /** The list item (the child of its list) that holds the view. */
    static View itemOf(View view) {
        View at = view;
        // The view must sit inside a RecyclerView, or the climb runs past the root.
        while (!(at.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            at = (View) at.getParent();
        }
        return at;
    }

    static String shown(View root) {
        // A null root reads as "", so checks inside runUntil can run before the pages exist.
        return root == null ? "" : AppHost.texts(root).toString();
    }

    @Test
    public void audioSamplesFillByTagAndPlayFromTheListThenVideoSamplesFill() {
        MediaHost.playsFor(5000);
        DeviceHost.grantPermissions();
        Activity home = RunApp.startToHome();
        home.findViewById(R.id.tab_2_tx).performClick();
        View samples = RunApp.currentPage(home);
        ViewPager audioPager = (ViewPager) Views.first(samples, R.id.viewpager);
        // Waits for both of the first two tag pages to fill.
        assertTrue(shown(samples), AppHost.runUntil(() -> shown(pageAt(audioPager, 0)).contains("超市促销")
                && shown(pageAt(audioPager, 1)).contains("睡前故事"), 20000));
        // one page per sample tag of the server, each with the samples of its tag
        assertNotNull(Views.withText(samples, "店铺促销"));
        assertNotNull(Views.withText(samples, "有声阅读"));
        assertFalse(shown(pageAt(audioPager, 0)).contains("睡前故事"));

        // play a sample: its button shows the playing state while the player plays it
        View play = Views.first(itemOf(Views.withText(pageAt(audioPager, 0), "超市促销")), R.id.play);
        play.performClick();
        assertTrue(AppHost.runUntil(() -> play.findViewById(R.id.roundbar).getVisibility() == View.VISIBLE, 20000));
        PlayerService player = PlayerServiceAccess.getPlayerService();
        assertEquals(MusicPlayer.PlayerState.PLAYING, player.getPlayState());
        assertEquals("http://m.dubbing.example/audio/tone.mp3", player.getCurrentItem().getSource());
        // While the sample plays, the start icon is hidden behind the roundbar.
        assertEquals(View.INVISIBLE, play.findViewById(R.id.icon).getVisibility());
        // a second tap stops it and the button shows the start icon again
        play.performClick();
        assertTrue(AppHost.runUntil(() -> play.findViewById(R.id.icon).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.INVISIBLE, play.findViewById(R.id.roundbar).getVisibility());
        // Any state other than PLAYING counts as stopped.
        assertTrue(player.getPlayState() != MusicPlayer.PlayerState.PLAYING);

        // the video samples: personal (type 1) and enterprise (type 2) templates
        home.findViewById(R.id.tv_videotab).performClick();
        // The second shown viewpager is the video pager; the first is the audio pager.
        ViewPager videoPager = (ViewPager) Views.shown(samples, R.id.viewpager).get(1);
        assertTrue(shown(samples), AppHost.runUntil(() -> shown(pageAt(videoPager, 0)).contains("开业大吉")
                && shown(pageAt(videoPager, 1)).contains("企业宣传"), 20000));
        assertTrue(shown(pageAt(videoPager, 0)).contains("节日促销"));
        assertFalse(shown(pageAt(videoPager, 0)).contains("企业宣传"));

        // an enterprise template opens its page
        VideoScreens.tapText(samples, "企业视频");
        VideoScreens.tapText(pageAt(videoPager, 1), "企业宣传");
        Activity detail = AppHost.follow(home);
        assertTrue(detail instanceof VideoDetailActivity);
        // "30次 使用" comes from the server, so its presence means the template has loaded.
        assertTrue(AppHost.runUntil(() -> shown(detail.getWindow().getDecorView()).contains("30次 使用"), 20000));
        assertTrue(shown(detail.getWindow().getDecorView()).contains("企业宣传"));
    }
}
