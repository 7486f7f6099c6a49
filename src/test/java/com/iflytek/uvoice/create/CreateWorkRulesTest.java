package com.iflytek.uvoice.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;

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

import apiserver.ApiServer;
import host.AppHost;
import host.AudioTrackHostShadow;
import host.DeviceHost;
import host.MediaHost;
import host.RunApp;

/**
 * The rules of the create screen: how long the work's text may be (the editor's limit, not counting pause marks,
 * and the scene's limit before a preview or a synthesis), and the sensitive-word audit that stops a synthesis
 * until the user decides to go on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp", shadows = AudioTrackHostShadow.class)
public class CreateWorkRulesTest {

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
        MediaHost.playsFor(3000);
    }

    private static String repeat(String text, int times) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < times; i++) {
            out.append(text);
        }
        return out.toString();
    }

    @Test
    public void theTextIsLimitedByTheEditorAndByTheScene() {
        Activity create = CreateWorkJobsTest.openCreateScreen(RunApp.startToHome());
        EditText editor = (EditText) create.findViewById(R.id.edittext);
        TextView counter = (TextView) create.findViewById(R.id.text_counter);

        // the editor takes at most 20000 characters; pause marks do not count
        editor.setText(repeat("好", 20001));
        // The editor cuts the 20001 characters to 20000 as they are set, so the limit holds on
        // input and not only in the counter.
        assertEquals(20000, editor.length());
        editor.setText(repeat("好", 19999) + "[1秒]");
        // 19999 characters plus a pause mark make 20003 in the editor, over 20000, yet all are
        // kept, so the mark does not count toward the limit.
        assertEquals(19999 + "[1秒]".length(), editor.length());
        // The counter also leaves the mark out and shows 19999.
        assertEquals("字数19999", counter.getText().toString());

        // 店铺促销 takes at most 300: neither a preview nor a synthesis starts with more
        int spoken = ApiServer.spokenTexts().size();
        editor.setText(repeat("好", 301));
        // Reset before each tap so that the toast checked is the one this tap raised.
        ShadowToast.reset();
        create.findViewById(R.id.playview).performClick();
        AppHost.run(2000);
        assertEquals("“店铺促销”作品文字不能超过300个", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        create.findViewById(R.id.rl_right_tv).performClick();
        AppHost.run(3000);
        assertEquals("“店铺促销”作品文字不能超过300个", ShadowToast.getTextOfLatestToast());
        // Neither tap may open the next screen with text over the scene's limit.
        assertNull(Shadows.shadowOf(create).peekNextStartedActivity());
        assertEquals(spoken, ApiServer.spokenTexts().size());

        // 300 (with a pause mark) preview
        editor.setText(repeat("好", 150) + "[1秒]" + repeat("好", 150));
        // 150 + 150 characters plus a pause mark count as exactly 300, so the scene's limit lets
        // this through.
        create.findViewById(R.id.playview).performClick();
        assertTrue(AppHost.runUntil(() -> CreateWorkJobsTest.player().getPlayState() == PlayerState.PLAYING
                && "pause".equals(CreateWorkJobsTest.playIcon(create)), 20000));
        assertTrue(ApiServer.spokenTexts().size() > spoken);
        // A second tap on the play view stops the preview.
        create.findViewById(R.id.playview).performClick();
        assertTrue(AppHost.runUntil(() -> CreateWorkJobsTest.player().getPlayState() != PlayerState.PLAYING, 20000));
    }

    @Test
    public void aSensitiveWordStopsTheSynthesisUntilTheUserGoesOn() {
        Activity create = CreateWorkJobsTest.openCreateScreen(RunApp.startToHome());
        ((EditText) create.findViewById(R.id.edittext)).setText("本店国家级品质，全场五折。");
        AppHost.run(300);
        int spoken = ApiServer.spokenTexts().size();

        // the audit finds the word: the user is warned and changes the text ("立刻修改")
        create.findViewById(R.id.rl_right_tv).performClick();
        Dialog warning = awaitDialogWith("国家级");
        // dlg_cancel is the change-the-text choice: no screen opens and no speech is requested.
        warning.findViewById(R.id.dlg_cancel).performClick();
        AppHost.run(3000);
        assertFalse(warning.isShowing());
        assertNull(Shadows.shadowOf(create).peekNextStartedActivity());
        assertEquals(spoken, ApiServer.spokenTexts().size());

        // again, and this time the user goes on ("继续合成"): the speech is synthesised, the advanced setup opens
        create.findViewById(R.id.rl_right_tv).performClick();
        Dialog again = awaitDialogWith("国家级");
        // Each tap runs the audit again and shows a new dialog; the dismissed one is not reused.
        assertTrue(again != warning);
        again.findViewById(R.id.dlg_ok).performClick();
        Activity setup = CreateWorkJobsTest.next(create);
        assertTrue(setup instanceof AdvancedSetupActivity);
        assertTrue(ApiServer.spokenTexts().size() > spoken);
    }

    /**
     * Waits up to 20 s for the latest dialog that is showing and contains the text, and fails the
     * test if none appears.
     */
    private static Dialog awaitDialogWith(String text) {
        assertTrue(AppHost.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && AppHost.texts(dialog.getWindow().getDecorView()).toString().contains(text);
        }, 20000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }
}
