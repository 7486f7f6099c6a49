/*
 * Runs the anchors tab end to end against the local API server. It opens the tab from home, waits
 * until the pager's first two pages hold their speakers, then opens one speaker's detail page and
 * plays its sample to its end. Pages and texts are found through SampleTabTest.pageAt and
 * SampleTabTest.shown, so changes to those helpers affect this test. Each wait polls with
 * AppHost.runUntil for up to 20000 ms, with the current texts as the failure message.
 */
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
import host.Screens;
import host.Views;

/** The 主播 (anchors) tab: the anchors by tag, and a speaker's detail page with its works and its sample audio. */
@RunWith(RobolectricTestRunner.class)
public class AnchorTabTest {

    /**
     * One server serves the whole class: started before its tests, stopped after them.
     */
    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void anchorTabsFillAndASpeakerOpensWithItsWorksAndPlaysItsSample() {
        MediaHost.playsFor(5000);
        // Permissions are granted before the app starts, as in the other tabs' tests.
        DeviceHost.grantPermissions();
        Activity home = RunApp.startToHome();
        home.findViewById(R.id.tab_3_tx).performClick();
        View anchors = RunApp.currentPage(home);
        ViewPager pager = (ViewPager) anchors.findViewById(R.id.pager);
        // The wait needs both pages filled: page 0 must hold 小峰 and page 1 must hold 小燕.
        assertTrue(SampleTabTest.shown(anchors), AppHost.runUntil(
                () -> SampleTabTest.shown(SampleTabTest.pageAt(pager, 0)).contains("小峰")
                        && SampleTabTest.shown(SampleTabTest.pageAt(pager, 1)).contains("小燕"), 20000));
        // one page per anchor tag of the server, each with the (virtual) speakers of its tag
        assertNotNull(Views.withText(anchors, "热门"));
        assertNotNull(Views.withText(anchors, "店铺促销"));
        assertNotNull(Views.withText(anchors, "有声阅读"));
        // Page 1 must not show 小峰 or 晓晓, which page 0 may hold, so each page lists only its own
        // tag's speakers.
        String shop = SampleTabTest.shown(SampleTabTest.pageAt(pager, 1));
        assertFalse(shop, shop.contains("小峰"));
        assertFalse(shop, shop.contains("晓晓"));

        // open 小燕's detail page
        SampleTabTest.itemOf(Views.withText(SampleTabTest.pageAt(pager, 0), "小燕")).performClick();
        // AppHost.follow(home) gives the activity that the tap made the home screen start.
        Activity detail = AppHost.follow(home);
        assertTrue(detail instanceof VirtualAnchorDetailActivity);
        View page = detail.findViewById(android.R.id.content);
        assertTrue(SampleTabTest.shown(page), AppHost.runUntil(
                () -> SampleTabTest.shown(page).contains("超市促销"), 20000));
        String shown = SampleTabTest.shown(page);
        assertTrue(shown, shown.contains("主播详情"));
        assertTrue(shown, shown.contains("亲切自然的女声"));
        // The page lists only this speaker's works, so 睡前故事 stays absent.
        assertFalse(shown, shown.contains("睡前故事"));
        View window = detail.getWindow().getDecorView();
        assertTrue(Screens.unusable(window).toString(), Screens.unusable(window).isEmpty());
        // The speaker's card is tagged with its number, 1001; both the name and the play button
        // are found through that tag.
        assertEquals("小燕", ((android.widget.TextView) Views.first(
                page.findViewWithTag("1001"), R.id.anchor_name)).getText().toString());

        // its sample audio plays from the card's play button
        View play = Views.first(page.findViewWithTag("1001"), R.id.play);
        play.performClick();
        // The round bar shows while the sample plays, so the player's state and source are checked
        // only once it appears.
        assertTrue(AppHost.runUntil(() -> play.findViewById(R.id.roundbar).getVisibility() == View.VISIBLE, 20000));
        PlayerService player = PlayerServiceAccess.getPlayerService();
        assertEquals(MusicPlayer.PlayerState.PLAYING, player.getPlayState());
        assertEquals("http://m.dubbing.example/audio/tone.mp3", player.getCurrentItem().getSource());
        // and when it has played to its end the button shows the start icon again
        assertTrue(AppHost.runUntil(() -> play.findViewById(R.id.icon).getVisibility() == View.VISIBLE, 20000));
        // At the end the player stands at READY, not PLAYING.
        assertEquals(MusicPlayer.PlayerState.READY, player.getPlayState());
    }
}
