package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.system.StoragePaths;
import com.iflytek.uvoice.create.export.PlatformShareDialog;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.iflytek.uvoice.share.WorksShareDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.DeviceHost;
import host.MediaHost;
import host.MineTab;
import host.RunApp;
import host.Screens;
import host.Views;

/**
 * Jobs: My works lists the user's works; a work opens in the player and plays its audio from the server; it is
 * exported (saved as an MP3 file in the app's storage; QQ and WeChat are not installed) and shared (the share
 * dialog offers the platforms; WeChat is not installed, QQ ends cancelled). The app follows a work's synthesis
 * by polling until the server has finished it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static String shown(View view) {
        return AppHost.texts(view).toString();
    }

    /**
     * Returns null for a dialog that has been dismissed, so a closed dialog fails the instanceof
     * checks instead of passing them.
     */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * When no toast has been shown, this returns "null" rather than throwing, so assertEquals
     * reports a plain mismatch.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The text of the works: 27 characters (seven seconds spoken). */
    private static final String TEXT = "早上好！今天天气晴朗，出门记得带上水杯，祝你一天顺利。";

    /** A user who ordered works of the text named so, on My works opened from the Mine tab. */
    private static Activity myWorks(String phone, String name, int count) {
        // Mounted storage is needed for the export, which writes into the works folder.
        DeviceHost.grantPermissions();
        DeviceHost.mountStorage();
        Activity home = RunApp.startToHome();
        Accounts.registerAndLogin(phone);
        // 1000 coins are enough to pay for the works ordered on the next line. The works exist on
        // the server before My works is opened.
        ApiServer.grantCoins(phone, 1000);
        ApiServer.orderWorks(phone, name, TEXT, count);
        View mine = MineTab.open(home);
        mine.findViewById(R.id.myworks).performClick();
        Activity works = AppHost.follow(home);
        assertTrue(works instanceof MyWorksActivity);
        return works;
    }

    @Test
    public void listsTheWorksAndPlaysOne() {
        // Playback ends after two seconds, so the final wait for a non-playing state can pass
        // within its 20 s limit.
        MediaHost.playsFor(2000);
        Activity works = myWorks("13900000251", "早安问候", 2);
        // the newest first; the user scrolls to the other
        assertTrue(AppHost.runUntil(() -> shown(screen(works)).contains("早安问候2"), 20000));
        assertTrue(Screens.unusable(screen(works)).toString(), Screens.unusable(screen(works)).isEmpty());
        RecyclerView list = (RecyclerView) Views.first(screen(works), R.id.recyclerview);
        // The loop scrolls one position at a time. It stops as soon as 早安问候1 shows and never goes
        // past the adapter's item count.
        for (int position = 0; position < list.getAdapter().getItemCount()
                && !shown(screen(works)).contains("早安问候1"); position++) {
            list.scrollToPosition(position);
            AppHost.run(300);
        }
        assertTrue(shown(screen(works)), shown(screen(works)).contains("早安问候1"));

        Views.clickable(Views.withText(screen(works), "早安问候1")).performClick();
        Activity play = AppHost.follow(works);
        assertTrue(play instanceof WorksPlayActivity);
        assertTrue(AppHost.runUntil(() -> shown(screen(play)).contains("早安问候1"), 20000));
        assertTrue(shown(screen(play)), shown(screen(play)).contains("小燕"));
        // it plays the work's own audio from the server
        assertTrue(AppHost.runUntil(() -> PlayerServiceAccess.getPlayerService() != null
                && PlayerServiceAccess.getPlayerService().getPlayState() == MusicPlayer.PlayerState.PLAYING, 20000));
        PlayerService player = PlayerServiceAccess.getPlayerService();
        String audio = ((BaseWorks) play.getIntent().getSerializableExtra("works")).getAudioUrl();
        assertTrue(audio, audio.startsWith("http://m.dubbing.example/audio/works/"));
        assertEquals(audio, player.getCurrentItem().getSource());
        // and comes to its end
        assertTrue(AppHost.runUntil(() -> player.getPlayState() != MusicPlayer.PlayerState.PLAYING, 20000));
    }

    @Test
    public void exportSavesTheMp3() throws Exception {
        Activity works = myWorks("13900000252", "早安问候", 1);
        assertTrue(AppHost.runUntil(() -> Views.first(screen(works), R.id.rl_output) != null, 20000));
        Views.first(screen(works), R.id.rl_output).performClick();
        AppHost.run(500);
        Dialog choices = dialog();
        assertTrue(choices instanceof PlatformShareDialog);

        // QQ and WeChat are each refused with a toast, and the choices dialog stays open for the
        // phone option.
        choices.findViewById(R.id.btn_send_by_qq).performClick();
        assertEquals("您还没有安装QQ", toast());
        choices.findViewById(R.id.btn_send_by_wx).performClick();
        assertEquals("您还没有安装微信", toast());

        // to the phone: the MP3 is downloaded into the app's works folder
        choices.findViewById(R.id.btn_send_by_phone).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.dialogText().contains("下载完成"), 20000));
        // Exactly one file is expected because this account's only work is the one just exported.
        File[] saved = new File(StoragePaths.getInstance().getWorksDir()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(AppHost.dialogText(), AppHost.dialogText().contains(saved[0].getPath()));
        // the work's audio follows its text: a second of the synthesis server's tone for every four characters
        byte[] tone = Files.readAllBytes(Paths.get(ApiServer.DIR, "files", "audio", "tone.mp3"));
        // 27 characters at four per second give 7 seconds (27/4 rounded up), so the file is seven
        // copies of the tone.
        assertEquals(tone.length * 7, saved[0].length());
    }

    @Test
    public void shareOffersThePlatforms() {
        Activity works = myWorks("13900000253", "早安问候", 1);
        assertTrue(AppHost.runUntil(() -> Views.first(screen(works), R.id.rl_share) != null, 20000));
        Views.first(screen(works), R.id.rl_share).performClick();
        AppHost.run(500);
        Dialog share = dialog();
        assertTrue(share instanceof WorksShareDialog);
        String platforms = AppHost.dialogText();
        // The platforms are in grid order: 新浪微博 0, 微信好友 1, 朋友圈 2, QQ好友 3. The item clicks below
        // pass those positions.
        for (String platform : new String[] {"新浪微博", "微信好友", "朋友圈", "QQ好友", "QQ空间"}) {
            assertTrue(platforms, platforms.contains(platform));
        }
        GridView grid = (GridView) share.findViewById(R.id.gridview);

        // QQ: the share ends cancelled; nothing is shared, the dialog stays
        ShadowToast.reset();
        // Toasts are reset first, so the null check sees only what this click produced.
        grid.performItemClick(Views.clickable(Views.withText(grid, "QQ好友")), 3, 0);
        AppHost.run(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(share.isShowing());

        // WeChat: not installed (the app waits for the work's picture a moment first)
        grid.performItemClick(Views.clickable(Views.withText(grid, "微信好友")), 1, 0);
        // The limit is longer than elsewhere because the app waits for the work's picture before
        // trying WeChat.
        assertTrue(AppHost.runUntil(() -> AppHost.dialogText().contains("您还没有安装微信"), 30000));
        assertFalse(shown(screen(works)).contains("分享成功"));
    }

    @Test
    public void followsTheSynthesisUntilTheServerHasFinished() {
        // The server holds synthesis, so the work stays unfinished while its pending state is
        // checked.
        ApiServer.holdAudioSynthesis(true);
        Activity works;
        // `works` is declared outside the try so the polling can still be checked once the hold is
        // released.
        try {
            works = myWorks("13900000254", "早安问候", 1);
            assertTrue(AppHost.runUntil(() -> shown(screen(works)).contains("早安问候"), 20000));
            // still being made on the server: it cannot be exported yet
            TextView state = (TextView) Views.first(screen(works), R.id.outputbtn);
            assertNotNull(shown(screen(works)), state);
            assertTrue(state.getText().toString(), state.getText().toString().endsWith("待导出"));
            assertNull(Views.first(screen(works), R.id.rl_output));
        } finally {
            ApiServer.holdAudioSynthesis(false);
        }
        // the server finishes it; the app's polling hears so and offers the export
        assertTrue(AppHost.runUntil(() -> Views.first(screen(works), R.id.rl_output) != null, 20000));
        // Once synthesis has finished, the pending button is gone and the export is offered
        // instead.
        assertNull(Views.first(screen(works), R.id.outputbtn));
    }
}
