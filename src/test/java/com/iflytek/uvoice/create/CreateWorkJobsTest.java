/*
 * Every test drives the app as a user does, from RunApp.startToHome onward, through helpers that
 * poll AppHost for up to 20 s: next waits for and launches the activity a screen started, tap and
 * row find views by their visible text, and playIcon and player() read the play button and the
 * shared PlayerService. The API server runs for the whole class; before each test storage is
 * mounted, permissions granted and media length set. Assertions then check both the screens and
 * what the server received, such as the texts it synthesised and the music uploaded with a work.
 */
package com.iflytek.uvoice.create;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.musicplayer.FilePcmSource;
import com.iflytek.musicplayer.IflytekTrack;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;
import com.iflytek.musicplayer.NetTrack;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.user.UserWorksListRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.AudioTrackHostShadow;
import host.DeviceHost;
import host.MediaHost;
import host.Requests;
import host.RunApp;
import host.Screens;
import host.Views;

/**
 * Creating an audio work, as a user does it from the home screen's "我要配音": pick a voice, type and preview the
 * synthesis, add background music and a text sample, preview the mix in the advanced setup, save a draft and
 * open it again from the drafts box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp", shadows = AudioTrackHostShadow.class)
public class CreateWorkJobsTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Before
    public void phone() {
        DeviceHost.mountStorage();
        DeviceHost.grantPermissions();
        // Media played through MediaHost lasts 3000 ms in every test of the class.
        MediaHost.playsFor(3000);
    }

    /** The activity the given one starts next (waiting for it), launched. */
    static Activity next(Activity from) {
        // A pending start intent means the activity was asked for; AppHost.follow then launches it
        // and returns it.
        assertTrue("nothing started from " + from,
                AppHost.runUntil(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null, 20000));
        return AppHost.follow(from);
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps the view the user sees with this text (the clickable row or button that holds it). */
    static void tap(Activity activity, String text) {
        assertTrue(text + " not shown", AppHost.runUntil(() -> Views.withText(root(activity), text) != null, 20000));
        // The matching text view is often not clickable itself, so the click goes to the clickable
        // view holding it; 300 ms then let the click take effect.
        Views.clickable(Views.withText(root(activity), text)).performClick();
        AppHost.run(300);
    }

    /** The list row whose name (R.id.name) is the given text, once it is shown. */
    static View row(Activity activity, String name) {
        // A one-element array, since the lambda cannot assign a local variable.
        View[] found = {null};
        assertTrue(name + " not listed", AppHost.runUntil(() -> {
            for (View view : Views.shown(root(activity), R.id.name)) {
                if (name.equals(((TextView) view).getText().toString())) {
                    // Keeps the clickable row around the name, so callers can click it or find its
                    // play button.
                    found[0] = Views.clickable(view);
                    return true;
                }
            }
            return false;
        }, 20000));
        return found[0];
    }

    /** The home screen's "我要配音" (machine voices) → the first scene, 店铺促销 → the create screen. */
    static Activity openCreateScreen(Activity home) {
        RunApp.currentPage(home).findViewById(R.id.robot_audio_simple).performClick();
        Activity scenes = next(home);
        tap(scenes, "店铺促销");
        Activity create = next(scenes);
        assertTrue(create instanceof CreateWorkActivity);
        AppHost.run(1000);
        return create;
    }

    static PlayerService player() {
        return PlayerServiceAccess.getPlayerService();
    }

    /** Which icon the play button of the screen shows: "play", "pause" or none. */
    static String playIcon(Activity screen) {
        ImageView button = (ImageView) screen.findViewById(R.id.play_btn);
        // A hidden button or one without a drawable counts as "none".
        if (button.getDrawable() == null || button.getVisibility() != View.VISIBLE) {
            return "none";
        }
        int id = Shadows.shadowOf(button.getDrawable()).getCreatedFromResId();
        // The drawable's resource id tells the icon; any other id gives "other", which never
        // equals "play" or "pause".
        return id == R.drawable.createaudio_pause ? "pause" : id == R.drawable.createaudio_play ? "play" : "other";
    }

    static String shown(Activity screen) {
        return AppHost.texts(root(screen)).toString();
    }

    static void type(Activity create, String text) {
        ((EditText) create.findViewById(R.id.edittext)).setText(text);
        AppHost.run(300);
    }

    /** Waits until the preview the app plays by itself (after a voice or music is picked) has ended. */
    static void previewEnds(Activity create) {
        // The icon alone is not enough: the shared player must also have left PLAYING, OPENING and
        // PREPARE, or the next play could overlap it; up to 30 s.
        assertTrue(AppHost.runUntil(() -> "play".equals(playIcon(create))
                && player().getPlayState() != PlayerState.PLAYING && player().getPlayState() != PlayerState.OPENING
                && player().getPlayState() != PlayerState.PREPARE, 30000));
    }

    @Test
    public void pickAVoiceAndPreviewTheSynthesis() {
        Activity home = RunApp.startToHome();
        Activity create = openCreateScreen(home);
        // The list of unusable views is the failure message, so a failure names them.
        assertTrue(Screens.unusable(root(create)).toString(), Screens.unusable(root(create)).isEmpty());
        // the scene's own voice and music
        assertTrue(shown(create), shown(create).contains("小燕"));
        assertTrue(shown(create), shown(create).contains("轻快"));

        create.findViewById(R.id.anchor).performClick();
        Activity anchors = next(create);
        assertTrue(anchors instanceof VirtualAnchorSelectActivity);
        tap(anchors, "热门");
        View row = row(anchors, "小峰");
        // the speaker's sample plays
        row.findViewById(R.id.play).performClick();
        assertTrue(AppHost.runUntil(() -> player().getPlayState() == PlayerState.PLAYING, 20000));
        // The speaker's sample must play and return to READY before the row is chosen.
        assertTrue(AppHost.runUntil(() -> player().getPlayState() == PlayerState.READY, 20000));

        row.performClick();
        // Choosing a row finishes the picker at once; AppHost.back returns to the create screen.
        assertTrue(anchors.isFinishing());
        AppHost.back(anchors, create);
        assertTrue(shown(create), shown(create).contains("小峰"));
        previewEnds(create);

        // Counted first, so only the texts of this preview are compared below.
        int spokenBefore = ApiServer.spokenTexts().size();
        type(create, "今天天气很好。我们去公园吧！");
        create.findViewById(R.id.playview).performClick();
        assertTrue(AppHost.runUntil(() -> "pause".equals(playIcon(create)), 20000));
        assertTrue(player().getCurrentItem() instanceof NetTrack);
        assertEquals(PlayerState.PLAYING, player().getPlayState());
        // to its end: the progress reaches the end, then the button shows "play" again
        SeekBar progress = (SeekBar) create.findViewById(R.id.seekbar);
        // The highest value seen, since the bar may reset once playback ends.
        int[] highest = {0};
        assertTrue(AppHost.runUntil(() -> {
            highest[0] = Math.max(highest[0], progress.getProgress());
            return "play".equals(playIcon(create)) && player().getPlayState() == PlayerState.READY;
        }, 30000));
        // The bar reached 100 at some point before the icon returned to "play".
        assertEquals(100, highest[0]);
        // the server's synthesis spoke the text, sentence by sentence
        List<String> spoken = ApiServer.spokenTexts().subList(spokenBefore, ApiServer.spokenTexts().size());
        // The text was sent in two parts, split after each full-width 。 and ！ mark.
        assertEquals(2, spoken.size());
        assertEquals("今天天气很好。", spoken.get(0));
        assertEquals("我们去公园吧！", spoken.get(1));
    }

    @Test
    public void anOfflineVoicePreviewsThroughTheSpeechSdk() {
        Activity home = RunApp.startToHome();
        Activity create = openCreateScreen(home);
        create.findViewById(R.id.anchor).performClick();
        Activity anchors = next(create);
        tap(anchors, "有声阅读");
        row(anchors, "离线小燕").performClick();
        AppHost.back(anchors, create);
        assertTrue(shown(create), shown(create).contains("离线小燕"));
        previewEnds(create);

        int spokenBefore = ApiServer.spokenTexts().size();
        type(create, "你好。我们走吧！");
        create.findViewById(R.id.playview).performClick();
        assertTrue(AppHost.runUntil(() -> "pause".equals(playIcon(create)), 20000));
        // An offline voice plays through IflytekTrack, not NetTrack as the online voice does.
        assertTrue(player().getCurrentItem() instanceof IflytekTrack);
        // each sentence is highlighted in the text while it is spoken, the progress follows
        EditText editor = (EditText) create.findViewById(R.id.edittext);
        SeekBar progress = (SeekBar) create.findViewById(R.id.seekbar);
        // Each distinct highlighted text and each distinct progress value, in the order first
        // seen.
        List<String> highlighted = new ArrayList<>();
        List<Integer> levels = new ArrayList<>();
        assertTrue(AppHost.runUntil(() -> {
            for (android.text.style.ForegroundColorSpan span : editor.getText().getSpans(0, editor.length(),
                    android.text.style.ForegroundColorSpan.class)) {
                String part = editor.getText().subSequence(editor.getText().getSpanStart(span),
                        editor.getText().getSpanEnd(span)).toString();
                if (!highlighted.contains(part)) {
                    highlighted.add(part);
                }
            }
            if (!levels.contains(progress.getProgress())) {
                levels.add(progress.getProgress());
            }
            return "play".equals(playIcon(create));
        }, 20000));
        assertEquals("[你好。, 我们走吧！]", highlighted.toString());
        // half way with the second sentence, at the end when done
        assertTrue(levels.toString(), levels.indexOf(50) >= 0 && levels.indexOf(100) > levels.indexOf(50));
        // After playback the bar goes back to 0.
        assertTrue(AppHost.runUntil(() -> progress.getProgress() == 0, 20000));
        // nothing went to the server's synthesis
        assertEquals(spokenBefore, ApiServer.spokenTexts().size());
    }

    @Test
    public void addMusicAndASampleThenPreviewTheMix() {
        Activity home = RunApp.startToHome();
        Activity create = openCreateScreen(home);

        create.findViewById(R.id.bgmusic).performClick();
        Activity music = next(create);
        assertTrue(music instanceof BgMusicSelectActivity);
        // Opens the tab of that name, then picks the row that bears the same name.
        tap(music, "舒缓");
        row(music, "舒缓").performClick();
        assertTrue(music.isFinishing());
        AppHost.back(music, create);
        assertTrue(shown(create), shown(create).contains("舒缓"));
        previewEnds(create);

        create.findViewById(R.id.sample).performClick();
        Activity samples = next(create);
        assertTrue(samples instanceof TextSampleSelectActivity);
        String sample = "亲爱的顾客，本店即将打烊，请带好随身物品。";
        assertTrue(AppHost.runUntil(() -> Views.withText(root(samples), sample) != null, 20000));
        TextView item = Views.withText(root(samples), sample);
        ListView list = (ListView) item.getParent();
        // Gives the item's position and id as a real list click would, so the list's item listener
        // fires.
        list.performItemClick(item, list.getPositionForView(item), list.getItemIdAtPosition(list.getPositionForView(item)));
        AppHost.back(samples, create);
        assertEquals("亲爱的顾客，本店即将打烊，请带好随身物品。",
                ((EditText) create.findViewById(R.id.edittext)).getText().toString());
        // Counts every character of the sample, punctuation included: 21.
        assertEquals("字数21", ((TextView) create.findViewById(R.id.text_counter)).getText().toString());

        // the top right: the text passes the audit, is synthesised with the music, the advanced setup opens
        create.findViewById(R.id.rl_right_tv).performClick();
        Activity setup = next(create);
        assertTrue(setup instanceof AdvancedSetupActivity);
        // ready when both waves are laid out: the music's length shows and the speech's wave is there
        assertTrue(AppHost.runUntil(() -> shown(setup).contains("舒缓")
                && ((TextView) setup.findViewById(R.id.tv_bgmusic_dur)).length() > 0
                && ((ViewGroup) setup.findViewById(R.id.ll_audio_wave)).getChildCount() > 0, 20000));
        AppHost.run(200);
        assertTrue(Screens.unusable(root(setup)).toString(), Screens.unusable(root(setup)).isEmpty());

        setup.findViewById(R.id.playview).performClick();
        // FilePcmSource as the current item means the mix is played from a file, not from the
        // network.
        assertTrue(AppHost.runUntil(() -> player().getCurrentItem() instanceof FilePcmSource
                && player().getPlayState() == PlayerState.PLAYING, 20000));
        // Longer than 5 s, so the music is part of the mix, not only the short speech.
        assertTrue(player().getDuration() > 5000);
        SeekBar progress = (SeekBar) setup.findViewById(R.id.seekbar_player);
        assertTrue(AppHost.runUntil(() -> progress.getProgress() > 30, 20000));
        assertTrue(AppHost.runUntil(() -> player().getPlayState() == PlayerState.READY
                && "play".equals(playIcon(setup)), 20000));
    }

    /** A song of the given length (in pieces of the server's music, each some 11 s) put on the phone's storage. */
    static File song(String name, int pieces) throws Exception {
        byte[] piece = Files.readAllBytes(new File(ApiServer.DIR, "files/audio/bgmusic.mp3").toPath());
        File file = new File(new File(Environment.getExternalStorageDirectory(), "Music"), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The song is the server's music repeated: 3 pieces of some 11 s each show as 00:32 in
            // the setup.
            for (int i = 0; i < pieces; i++) {
                out.write(piece);
            }
        }
        return file;
    }

    @Test
    public void pickASongOfThePhoneHearItInTheMixAndOrderTheWorkWithIt() throws Exception {
        File song = song("海边.mp3", 3);
        // Both songs are registered as the phone's music, so the scan finds exactly two.
        DeviceHost.putMusic(song, song("晚风.mp3", 4));
        Accounts.registerAndLogin("13900000612");
        // Enough coins for the order at the end to be paid.
        ApiServer.grantCoins("13900000612", 5000);
        Activity home = RunApp.startToHome();
        Activity create = openCreateScreen(home);

        // the music screen's tab of the phone's music: the phone is scanned, both songs are listed
        create.findViewById(R.id.bgmusic).performClick();
        Activity music = next(create);
        tap(music, "本地音乐");
        // Found by type among the shown dialogs; get() fails the test when no scan dialog is
        // shown.
        Dialog scan = ShadowDialog.getShownDialogs().stream().filter(LocalMusicScanDialog.class::isInstance)
                .findFirst().get();
        View scanned = scan.getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> scan.isShowing() && AppHost.texts(scanned).toString().contains("共扫描到2首音乐"),
                20000));
        Views.clickable(Views.withText(scanned, "完成")).performClick();
        assertFalse(scan.isShowing());
        // Only checked to be listed; the song actually picked is the one on the next line.
        row(music, "晚风");
        row(music, "海边").performClick();
        assertTrue(music.isFinishing());
        AppHost.back(music, create);
        assertTrue(shown(create), shown(create).contains("海边"));
        previewEnds(create);

        // the mix of the advanced setup is made with the song
        type(create, "欢迎光临本店，全场八折优惠。");
        create.findViewById(R.id.rl_right_tv).performClick();
        Activity setup = next(create);
        // its name and its length are shown
        assertTrue(shown(setup), AppHost.runUntil(() -> shown(setup).contains("海边") && shown(setup).contains("00:32"),
                20000));
        setup.findViewById(R.id.playview).performClick();
        assertTrue(AppHost.runUntil(() -> player().getCurrentItem() instanceof FilePcmSource
                && player().getPlayState() == PlayerState.PLAYING, 20000));

        // ordered and paid: the song goes to the server as the work's music
        setup.findViewById(R.id.tv_save).performClick();
        AppHost.run(500);
        // The latest dialog is the one asking for the work's name.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.name_edit)).setText("海边促销");
        name.findViewById(R.id.dlg_ok).performClick();
        Activity pay = next(setup);
        AppHost.run(1000);
        pay.findViewById(R.id.pay_confirmbtn).performClick();
        // The pay screen finishes once payment is done.
        assertTrue(AppHost.runUntil(pay::isFinishing, 30000));
        Qry_user_works_listResult works = Requests.call(callback -> new UserWorksListRequest(callback, 0, 20, "1", 1));
        // The first listed work's music must match the song file byte for byte.
        assertArrayEquals(Files.readAllBytes(song.toPath()),
                new URL(works.userWorksList.get(0).bgmusic_url).openStream().readAllBytes());
    }

    @Test
    public void saveADraftAndOpenItFromTheDraftsBox() {
        Accounts.registerAndLogin("13900000611");
        Activity home = RunApp.startToHome();
        // The same path as openCreateScreen, without its check of the screen's class.
        RunApp.currentPage(home).findViewById(R.id.robot_audio_simple).performClick();
        Activity scenes = next(home);
        tap(scenes, "店铺促销");
        Activity create = next(scenes);
        AppHost.run(1000);
        type(create, "本店今天全场五折。");

        // Leaving with unsaved text brings up a dialog offering to save to the drafts box.
        create.findViewById(R.id.go_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).toString().contains("保存到草稿箱"));
        dialog.findViewById(R.id.save_layout).performClick();
        assertTrue(AppHost.runUntil(create::isFinishing, 20000));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        AppHost.back(create, scenes);

        // the scene page lists it among the drafts to finish; the drafts box opens it again
        assertTrue(AppHost.runUntil(() -> shown(scenes).contains("本店今天全场五折"), 20000));
        scenes.findViewById(R.id.draft_box_layout).performClick();
        Activity drafts = next(scenes);
        assertTrue(drafts instanceof DraftBoxActivity);
        tap(drafts, "本店今天全场五折");
        Activity reopened = next(drafts);
        assertTrue(reopened instanceof CreateWorkActivity);
        AppHost.run(1000);
        assertEquals("本店今天全场五折。", ((EditText) reopened.findViewById(R.id.edittext)).getText().toString());
        // The reopened draft keeps the scene's voice and music as well as the text.
        assertTrue(shown(reopened), shown(reopened).contains("小燕"));
        assertTrue(shown(reopened), shown(reopened).contains("轻快"));
    }
}
