package com.iflytek.uvoice.create.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.uvoice.user.MyWorksActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.DeviceHost;
import host.RunApp;
import host.VideoScreens;
import host.Views;

/**
 * The rules the video jobs rest on: a template with one free level is ordered without payment; the list of video
 * works polls a video the server makes until it is done; a coin payment beyond the balance is refused and an
 * Alipay payment leaves the order unpaid; sensitive words in the video text are warned about; the caption text
 * loses the characters the renderer cannot draw, and nothing is made from an unchanged template.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class VideoRulesTest {

    @BeforeClass
    public static void startServer() {
        // One server serves the whole class. Each test registers its own phone number, so accounts
        // and their works do not mix between tests.
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Before
    public void phone() {
        // Runs before every test, ahead of the app start each test does through
        // RunApp.startToHome.
        DeviceHost.mountStorage();
        DeviceHost.grantPermissions();
    }

    /**
     * The decor view spans the whole window, so lookups by id or text also reach views outside the
     * content layout.
     */
    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void aFreeTemplateIsOrderedWithoutPaymentAndItsWorkIsPolledUntilTheServerMadeIt() {
        Activity home = RunApp.startToHome();
        Accounts.registerAndLogin("13900007201");
        Activity detail = VideoScreens.openCaseVideo(home, "免费体验");
        ((EditText) Views.first(screen(detail), R.id.edit_text)).setText("欢迎您");
        detail.findViewById(R.id.create_btn).performClick();

        // its only level is free: no price levels, no payment; the user's video works open
        assertTrue(AppHost.runUntil(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null, 20000));
        Activity works = AppHost.follow(detail);
        assertTrue(works instanceof MyWorksActivity);
        // Unlike peek, getNextStartedActivity takes the intent off the queue. The started screen
        // must not be the create screen.
        assertFalse(Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName()
                .equals(VideoCreateActivity.class.getName()));
        assertTrue(AppHost.runUntil(() -> VideoScreens.shows(screen(works), "免费体验")
                && VideoScreens.shows(screen(works), "合成中"), 20000));
        VideoScreens.tapText(screen(works), "免费体验");
        // Tapping a work still being made only shows this toast and opens nothing.
        assertEquals("作品合成中，请稍候", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(works).peekNextStartedActivity());

        // the server finishes the video; the list asks again (every 30 seconds) and shows it done
        ApiServer.finishVideoSynthesis("13900007201");
        // The 45 s wait covers one 30-second re-poll plus the request. A wait shorter than the
        // poll interval would fail.
        assertTrue(AppHost.runUntil(() -> !VideoScreens.shows(screen(works), "合成中"), 45000));
        VideoScreens.tapText(screen(works), "免费体验");
        assertTrue(AppHost.follow(works) instanceof VideoWorksDetailActivity);
    }

    @Test
    public void coinsBeyondTheBalanceAreRefusedAndAlipayLeavesTheOrderUnpaid() {
        Activity home = RunApp.startToHome();
        Accounts.registerAndLogin("13900007202");
        Activity detail = VideoScreens.openCaseVideo(home, "新品上市");
        ((EditText) Views.first(screen(detail), R.id.edit_text)).setText("全场五折");
        detail.findViewById(R.id.create_btn).performClick();
        // the image stays the template's: the user confirms to go on
        assertTrue(VideoScreens.dialogTexts(), VideoScreens.dialogTexts().contains("还有素材未修改，确定继续吗？"));
        VideoScreens.dialog().findViewById(R.id.dlg_ok).performClick();
        assertTrue(AppHost.runUntil(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null, 20000));
        Activity pay = AppHost.follow(detail);
        // The pay screen needs time to lay out its list; getChildAt(0) is null until a row exists.
        AppHost.run(500);
        ListView quality = (ListView) pay.findViewById(R.id.quality_list);
        quality.performItemClick(quality.getChildAt(0), 0, 0);
        AppHost.run(300);
        // The label is matched as written, with two spaces between the name and the price.
        VideoScreens.tapText(VideoScreens.dialog().getWindow().getDecorView(), "闲时合成  8.00元");
        assertTrue(AppHost.runUntil(() -> VideoScreens.dialogTexts().contains("声币支付"), 20000));

        // no coins: the server refuses, the user stays
        VideoScreens.tapText(VideoScreens.dialog().getWindow().getDecorView(), "确认支付");
        // ShadowToast holds only the latest toast, so the wait is for this exact text.
        assertTrue(AppHost.runUntil(() -> "声币余额不足".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertNull(Shadows.shadowOf(pay).peekNextStartedActivity());

        // Alipay: nothing is paid, the user stays
        VideoScreens.tapText(VideoScreens.dialog().getWindow().getDecorView(), "支付宝");
        VideoScreens.tapText(VideoScreens.dialog().getWindow().getDecorView(), "确认支付");
        // Alipay never completes here, so a fixed wait checks that no screen opens and the pay
        // screen is not closed.
        AppHost.run(3000);
        assertNull(Shadows.shadowOf(pay).peekNextStartedActivity());
        assertFalse(pay.isFinishing());

        // the work is saved, its video not started
        Activity works = VideoScreens.openMyVideoWorks(home);
        assertTrue(AppHost.runUntil(() -> VideoScreens.shows(screen(works), "新品上市")
                && VideoScreens.shows(screen(works), "未开始合成"), 20000));
    }

    @Test
    public void sensitiveWordsInTheVideoTextAreWarnedAboutBeforeTheVideoIsOrdered() {
        Activity home = RunApp.startToHome();
        Accounts.registerAndLogin("13900007203");
        Activity detail = VideoScreens.openCaseVideo(home, "免费体验");
        ((EditText) Views.first(screen(detail), R.id.edit_text)).setText("国家级好店");
        detail.findViewById(R.id.create_btn).performClick();

        // Waits for the warning dialog by its button text, then checks that the flagged word
        // itself is listed.
        assertTrue(AppHost.runUntil(() -> VideoScreens.dialogTexts().contains("立刻修改"), 20000));
        assertTrue(VideoScreens.dialogTexts(), VideoScreens.dialogTexts().contains("国家级"));
        VideoScreens.tapText(VideoScreens.dialog().getWindow().getDecorView(), "立刻修改");
        AppHost.run(2000);
        // After "立刻修改" the user stays on the detail screen and nothing is ordered.
        assertNull(Shadows.shadowOf(detail).peekNextStartedActivity());
    }

    @Test
    public void theCaptionLosesWhatTheRendererCannotDrawAndAnUnchangedTemplateMakesNothing() {
        Activity home = RunApp.startToHome();
        Accounts.registerAndLogin("13900007204");
        VideoScreens.tapText(RunApp.currentPage(home), "开业大吉");
        Activity detail = AppHost.follow(home);
        AppHost.run(2000);
        // This opens the editor; its text field exists only after loading, hence the wait.
        detail.findViewById(R.id.create_btn_layout).performClick();
        assertTrue(AppHost.runUntil(() -> Views.first(screen(detail), R.id.edit_text) != null, 20000));

        // Generating before any material has changed is refused with a toast.
        detail.findViewById(R.id.generate_btn).performClick();
        assertEquals("请先修改素材", ShadowToast.getTextOfLatestToast());

        EditText text = (EditText) Views.first(screen(detail), R.id.edit_text);
        // The two escaped characters at the end are what the caption must lose.
        text.setText("盛大开业\uD83D\uDE00");
        detail.findViewById(R.id.preview_btn).performClick();
        AppHost.run(500);
        // Preview rewrites the field in place, keeping only the four drawable characters.
        assertEquals("盛大开业", ((EditText) Views.first(screen(detail), R.id.edit_text)).getText().toString());
    }
}
