/*
 * Drives the app's video flows end to end under Robolectric, on a 360 by 780 dp screen, against a
 * local API server shared by all tests. Each test starts at the home screen. The three that order
 * or own work log in a separate account, and the two that order also grant it coins. One test
 * checks that a template's detail shows its name, price and description. Two follow an order to
 * the end: one edits a template's text and photo, picks a quality and pays with coins, then checks
 * the works list, the coin balance and the materials the server kept; the other makes the video
 * file on the phone, uploads it and pays. The last saves a video work through a request and plays
 * it, watching the remaining time count down.
 */
package com.iflytek.uvoice.create.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.http.request.VideoWorksSaveRequest;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;
import com.iflytek.uvoice.http.user.VideoWorksListRequest;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MyWorksActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URL;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.DeviceHost;
import host.MediaHost;
import host.Requests;
import host.RunApp;
import host.Screens;
import host.VideoScreens;
import host.Views;

/**
 * The video jobs as a user does them: open a video template, edit its text and image and order the video made
 * by the server (paid with coins), have a video made on the phone from a template's material package and
 * order it, play a video work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class VideoJobsTest {

    /**
     * One server for the class, so data from one test stays on it; the separate accounts keep the
     * tests' works and balances apart.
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
     * Runs before every test, because the flows pick photos, download packages and write a video
     * file.
     */
    @Before
    public void phone() {
        DeviceHost.mountStorage();
        DeviceHost.grantPermissions();
    }

    /**
     * The decor view is the root of the whole window, so text searches from it cover every view on
     * the screen.
     */
    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void aTemplateOfTheHomeScreenOpensWithItsNamePriceAndDescription() {
        Activity home = RunApp.startToHome();
        VideoScreens.tapText(RunApp.currentPage(home), "开业大吉");
        Activity detail = AppHost.follow(home);
        // A fixed 2000 ms lets the detail page load its data before its texts are read.
        AppHost.run(2000);

        assertTrue(detail instanceof VideoDetailActivity);
        String shown = AppHost.texts(screen(detail)).toString();
        // Each expected text must appear somewhere on the screen; the failure message is
        // everything shown.
        for (String expected : new String[] {"开业大吉", "10元", "20元", "100次 使用", "店铺开业宣传视频"}) {
            assertTrue(shown, shown.contains(expected));
        }
    }

    @Test
    public void theUserEditsATemplatesTextAndImageAndPaysTheVideoWithCoins() throws Exception {
        Activity home = RunApp.startToHome();
        Accounts.registerAndLogin("13900007101");
        ApiServer.grantCoins("13900007101", 5000);
        Activity detail = VideoScreens.openCaseVideo(home, "新品上市");
        // the template's materials: its text (what may be replaced shows as the hint) and its image
        EditText text = (EditText) Views.first(screen(detail), R.id.edit_text);
        // The hint holds the template's own text, which the user replaces.
        assertEquals("全场八折", String.valueOf(text.getHint()));

        text.setText("全场五折");
        VideoScreens.scrollToEnd(screen(detail));
        AppHost.run(300);
        VideoScreens.pickAndCropPhoto(detail, Views.first(screen(detail), R.id.add_layout));
        assertTrue(Views.first(screen(detail), R.id.cameraimg_layout).isShown());

        // 制作: the image is uploaded, then the price levels are offered
        detail.findViewById(R.id.create_btn).performClick();
        // The next activity starts only after the image upload, so this waits up to 20000 ms for
        // it.
        assertTrue(AppHost.runUntil(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null, 20000));
        Activity pay = AppHost.follow(detail);
        AppHost.run(500);
        assertTrue(pay instanceof VideoCreateActivity);
        String levels = AppHost.texts(screen(pay)).toString();
        assertTrue(levels, levels.contains("标清 10声币") && levels.contains("高清 20声币"));

        ListView quality = (ListView) pay.findViewById(R.id.quality_list);
        // Taps the first row of the quality list, the standard level priced at 10 coins.
        quality.performItemClick(quality.getChildAt(0), 0, 0);
        AppHost.run(300);
        VideoScreens.tapText(VideoScreens.dialog().getWindow().getDecorView(), "立即合成  10.00元");
        // The payment dialog must offer coins before payment is confirmed.
        assertTrue(AppHost.runUntil(() -> VideoScreens.dialogTexts().contains("声币支付"), 20000));
        VideoScreens.tapText(VideoScreens.dialog().getWindow().getDecorView(), "确认支付");

        // paid: the work is listed among the user's video works, being made; 10 coins are gone
        assertTrue(AppHost.runUntil(() -> Shadows.shadowOf(pay).peekNextStartedActivity() != null, 20000));
        // The pay page started two activities, and follow takes them in order: first My works
        // here, then the home tab.
        Activity works = AppHost.follow(pay);
        assertTrue(works instanceof MyWorksActivity);
        assertTrue(AppHost.runUntil(() -> VideoScreens.shows(screen(works), "新品上市"), 20000));
        assertTrue(VideoScreens.shows(screen(works), "合成中"));
        Activity mine = AppHost.follow(pay);
        assertTrue(mine instanceof HometabActivity);
        // The 5000 granted show as 50 coins, at 100 per coin, as in the order tests where a 2-coin
        // price is 200. Paying 10 coins leaves 40.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(screen(mine)).toString().contains("我的声币：40"), 20000));

        // the server keeps the work with the user's text and the URL of the uploaded photo
        VideoWorksListResult saved = Requests.call(callback -> new VideoWorksListRequest(callback, 0, 20,
                UserManager.getInstance().getUserId()));
        // Materials is a JSON array kept as a string. Its first object's destinate holds the
        // template's name followed by the user's new text.
        JSONArray materials = JSON.parseArray(saved.workses.get(0).materials);
        assertEquals("新品上市全场五折", materials.getJSONObject(0).getString("destinate"));
        String photo = materials.getJSONObject(1).getString("replaced_img");
        // Reading the photo URL must return at least one byte, so the upload really stored an
        // image and not just a link.
        assertTrue(photo, photo != null && new URL(photo).openStream().readAllBytes().length > 0);
    }

    @Test
    public void aVideoIsMadeOnThePhoneFromTheTemplatesPackageThenUploadedAndPaid() {
        Activity home = RunApp.startToHome();
        Accounts.registerAndLogin("13900007102");
        ApiServer.grantCoins("13900007102", 5000);
        VideoScreens.tapText(RunApp.currentPage(home), "开业大吉");
        Activity detail = AppHost.follow(home);
        AppHost.run(2000);

        // 制作: the font and the template's material package are downloaded, its materials offered for editing
        detail.findViewById(R.id.create_btn_layout).performClick();
        assertTrue(AppHost.runUntil(() -> Views.first(screen(detail), R.id.edit_text) != null, 20000));
        ((EditText) Views.first(screen(detail), R.id.edit_text)).setText("盛大开业");
        VideoScreens.scrollToEnd(screen(detail));
        AppHost.run(300);
        VideoScreens.pickAndCropPhoto(detail, Views.first(screen(detail), R.id.add_layout));

        // 生成: the dubbing is synthesised and the synthesis service makes the video file
        detail.findViewById(R.id.generate_btn).performClick();
        assertTrue(AppHost.runUntil(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null, 30000));
        Activity complete = AppHost.follow(detail);
        assertTrue(complete instanceof VideoSynthCompleteActivity);
        // The made file's path comes from the intent extra; the file must exist and be non-empty.
        File video = new File(complete.getIntent().getStringExtra("name_genvideo_path"));
        assertTrue(video.getPath(), video.isFile() && video.length() > 0);

        // 提交: the video is uploaded, saved as a work and ordered; paid with coins, the work opens
        complete.findViewById(R.id.preview_btn).performClick();
        assertTrue(AppHost.runUntil(() -> VideoScreens.dialogTexts().contains("声币支付"), 20000));
        VideoScreens.tapText(VideoScreens.dialog().getWindow().getDecorView(), "确认支付");
        assertTrue(AppHost.runUntil(() -> Shadows.shadowOf(complete).peekNextStartedActivity() != null, 20000));
        Activity work = AppHost.follow(complete);
        assertTrue(work instanceof VideoWorksDetailActivity);
        AppHost.run(2000);
        assertTrue(AppHost.texts(screen(work)).toString().contains("开业大吉"));

        // Opened again from home to check that the new work is listed among the user's video
        // works.
        Activity list = VideoScreens.openMyVideoWorks(home);
        assertTrue(AppHost.runUntil(() -> VideoScreens.shows(screen(list), "开业大吉"), 20000));
    }

    /** Keeps what a request's callback was given. */
    private static final class Reply implements HttpCallback {
        /**
         * Volatile, because the callback may run on a thread other than the one polling in
         * runUntil.
         */
        volatile HttpResponse2 response;

        @Override
        public void onResponse(HttpResponse2 response, int errorType) {
            this.response = response;
        }
    }

    @Test
    public void theUserPlaysAVideoWork() {
        // Media plays for 10000 ms, the same length as the saved work's duration.
        MediaHost.playsFor(10000);
        Activity home = RunApp.startToHome();
        Accounts.registerAndLogin("13900007103");
        // a video the user made on the phone and uploaded earlier
        Reply saved = new Reply();
        // The work is saved straight through the request, so only the list and the playing go
        // through the screens.
        VideoWorksSaveRequest save = new VideoWorksSaveRequest(saved);
        save.templateId = "7001";
        save.userId = UserManager.getInstance().getUserId();
        save.name = "我的开业视频";
        save.templateType = 1;
        save.videoUrl = "http://m.dubbing.example/video_works/opening.mp4";
        save.videoDuration = 10000;
        save.send(RuntimeEnvironment.getApplication());
        assertTrue(AppHost.runUntil(() -> saved.response != null, 20000));

        Activity list = VideoScreens.openMyVideoWorks(home);
        assertTrue(AppHost.runUntil(() -> VideoScreens.shows(screen(list), "我的开业视频"), 20000));
        assertTrue(Screens.unusable(screen(list)).toString(), Screens.unusable(screen(list)).isEmpty());
        VideoScreens.tapText(screen(list), "我的开业视频");
        Activity work = AppHost.follow(list);
        assertTrue(work instanceof VideoWorksDetailActivity);
        // The tapped row must pass the right work to the detail page in its intent extra.
        assertEquals("我的开业视频", ((VideoWorks) work.getIntent().getSerializableExtra("vodeo_works_detail")).name);
        AppHost.run(2000);

        work.findViewById(R.id.play).performClick();
        TextView time = (TextView) work.findViewById(R.id.time_tv);
        // Playing hides the play overlay. With 10000 ms of video, the remaining time reads 00:0
        // and then a digit.
        assertTrue(AppHost.runUntil(() -> !work.findViewById(R.id.play_video_layout).isShown()
                && time.getText().toString().startsWith("00:0"), 20000));
        // The first reading is kept, and the test waits up to 10000 ms for the shown time to
        // change from it.
        String first = time.getText().toString();
        // the remaining time counts down while it plays
        assertTrue(AppHost.runUntil(() -> !first.equals(time.getText().toString()), 10000));
    }
}
