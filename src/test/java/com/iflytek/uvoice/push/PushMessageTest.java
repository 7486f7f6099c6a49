/*
 * Drives the app's push handling end to end under Robolectric against a local API server. A JSON
 * message goes to MyPushMessageReceiver.onMessage. The test then reads the notification from the
 * shadow NotificationManager, fires its content intent and checks which activities the application
 * context started. startedFromApp drains and clears the shadow's queue of starts, so tests call it
 * once before a message to drop the starts of the app's own launch. Two tests check
 * PushMessage.getJumpIntent and the receiver's filtering directly, with no tap.
 */
package com.iflytek.uvoice.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.res.SampleActivity;
import com.iflytek.uvoice.res.SplashActivity;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.res.VirtualAnchorDetailActivity;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.iflytek.uvoice.user.RechargeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import host.AppHost;
import host.MediaHost;
import host.RunApp;
import host.Screens;
import host.Views;

/**
 * A push message as the push SDK hands it to the app's receiver: the app shows its notification, and a tap on it
 * goes through the transit receiver to the page the message names (through the splash when the app is not running).
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /** Message of type 2 (a work), naming the sample work 5001 of the server's data. */
    private static final String WORKS_MESSAGE =
            "{\"id\":\"12\",\"mt\":\"1\",\"type\":\"2\",\"rid\":\"5001\",\"name\":\"新作品\",\"alert\":\"快来听听吧\"}";

    /**
     * The server is shared by every test of the class, so it is started once before all tests and
     * stopped after all.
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
     * Robolectric gives each test a fresh application, so this list holds only notifications
     * posted in the current test, and index 0 is that test's first one.
     */
    private static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(manager).getAllNotifications();
    }

    /** The activities the app started from its application context (the receivers' context), in order. */
    private static List<Intent> startedFromApp() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> started = new ArrayList<>();
        Intent next;
        // getNextStartedActivity removes each intent it returns, so the loop also empties the
        // queue. Inserting at index 0 turns latest-first into start order: pops C, B, A give [A,
        // B, C].
        while ((next = app.getNextStartedActivity()) != null) {
            started.add(0, next); // handed out latest first
        }
        return started;
    }

    /**
     * Works only for an explicit intent: getComponent() is null for an implicit one, and the call
     * would then throw NullPointerException.
     */
    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void tapOnThePushNotificationOpensTheWorkItNames() throws Exception {
        Activity home = RunApp.startToHome();
        // Drops the starts made on the way to the home screen, so the list read after the tap
        // holds only what the push caused.
        startedFromApp();

        new MyPushMessageReceiver().onMessage(RuntimeEnvironment.getApplication(), WORKS_MESSAGE, null);
        // The title and text checked next come from the message's name and alert fields.
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("新作品", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("快来听听吧", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the app runs (its service is up): the tap opens the work's page over it
        shown.contentIntent.send();
        // Robolectric does not create started activities, so the test reads the recorded starts
        // (transit first, then the work page) and launches the page itself.
        AppHost.run(500);
        List<Intent> started = startedFromApp();
        assertEquals(2, started.size());
        assertEquals(StartUpClientTransitActivity.class.getName(), className(started.get(0)));
        assertEquals(WorksPlayActivity.class.getName(), className(started.get(1)));
        Activity works = AppHost.launch(started.get(1));
        // the page loads the work from the server and shows its name
        assertTrue(AppHost.runUntil(
                () -> AppHost.texts(works.getWindow().getDecorView()).toString().contains("超市促销"), 20000));
        assertTrue(home instanceof HometabActivity);
    }

    @Test
    public void aWorkTheServerDoesNotKnowShowsItsError() throws Exception {
        // Starting at home again makes the tap open the page over the running app, as in the test
        // above.
        RunApp.startToHome();
        startedFromApp();
        // Only rid changes, from 5001 to 5999, an id the server's data does not hold.
        new MyPushMessageReceiver().onMessage(RuntimeEnvironment.getApplication(),
                WORKS_MESSAGE.replace("5001", "5999"), null);
        notifications().get(0).contentIntent.send();
        AppHost.run(500);
        // Index 1 skips the transit activity, which is always started first.
        AppHost.launch(startedFromApp().get(1));
        // The error reaches the user as a toast, so the wait polls the latest toast text rather
        // than the page's views.
        assertTrue(AppHost.runUntil(() -> "作品不存在".equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    @Test
    public void tapWhileTheAppIsNotRunningStartsItThroughTheSplashToTheWork() throws Exception {
        // No startToHome here, so the app is not running, and the tap starts only the splash.
        new MyPushMessageReceiver().onMessage(RuntimeEnvironment.getApplication(), WORKS_MESSAGE, null);
        notifications().get(0).contentIntent.send();
        AppHost.run(500);
        List<Intent> started = startedFromApp();
        assertEquals(1, started.size());
        assertEquals(SplashActivity.class.getName(), className(started.get(0)));

        Activity splash = AppHost.launch(started.get(0));
        // The splash finishes once it has started its pages; the assert after the wait fails if it
        // never does.
        AppHost.runUntil(splash::isFinishing, 20000);
        assertTrue(splash.isFinishing());
        // The first pop is the work page, so it was started after the home screen and lies on top
        // of it.
        Intent page = Shadows.shadowOf(splash).getNextStartedActivity(); // handed out latest first
        Intent home = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(HometabActivity.class.getName(), className(home));
        assertEquals(WorksPlayActivity.class.getName(), className(page));
        // The rid of the message travels into the Works extra under the key works.
        assertEquals("5001", ((Works) page.getSerializableExtra("works")).works_id);
    }

    @Test
    public void tapOnAProgrammesPushOpensItsWorksAndOneOfThemPlays() throws Exception {
        MediaHost.playsFor(5000);
        RunApp.startToHome();
        startedFromApp();
        new MyPushMessageReceiver().onMessage(RuntimeEnvironment.getApplication(),
                "{\"id\":\"13\",\"mt\":\"1\",\"type\":\"3\",\"rid\":\"104\",\"name\":\"试听样片\"}", null);
        notifications().get(0).contentIntent.send();
        AppHost.run(500);
        List<Intent> started = startedFromApp();
        // Index 1 again skips the transit activity at index 0.
        assertEquals(SampleActivity.class.getName(), className(started.get(1)));
        Activity samples = AppHost.launch(started.get(1));
        // the programme's works are loaded from the server and listed under its name
        View screen = samples.getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> Views.withText(screen, "超市促销") != null, 20000));
        String shown = AppHost.texts(screen).toString();
        assertTrue(shown, shown.contains("试听样片") && shown.contains("睡前故事"));
        // Screens.unusable must come back empty; its string form is the failure message.
        assertTrue(Screens.unusable(screen).toString(), Screens.unusable(screen).isEmpty());
        Views.first(screen, R.id.play).performClick();
        PlayerService player = PlayerServiceAccess.getPlayerService();
        // The tap reaches the player service asynchronously, so the test polls its state until
        // PLAYING before reading the current item's source.
        assertTrue(AppHost.runUntil(() -> player.getPlayState() == MusicPlayer.PlayerState.PLAYING, 20000));
        assertEquals("http://m.dubbing.example/audio/tone.mp3", player.getCurrentItem().getSource());
    }

    /**
     * Builds a PushMessage straight from JSON, bypassing the receiver. id, mt, name and url are
     * fixed, so only type and rid vary; rid may be null.
     */
    private static PushMessage message(String type, String rid) {
        JSONObject json = new JSONObject();
        json.put("id", "7");
        json.put("mt", "1");
        json.put("type", type);
        json.put("rid", rid);
        json.put("name", "名称");
        json.put("url", "http://m.dubbing.example/help.html");
        return new PushMessage(json);
    }

    @Test
    public void eachMessageTypeOpensItsPage() {
        Application app = RuntimeEnvironment.getApplication();

        // Type 1 opens the speaker page with a speaker list whose first entry has the rid as
        // speaker_no.
        Intent speaker = message("1", "1001").getJumpIntent(app);
        assertEquals(VirtualAnchorDetailActivity.class.getName(), className(speaker));
        assertEquals("1001", ((ArrayList<Speaker>) speaker.getSerializableExtra("speakers")).get(0).speaker_no);

        Intent works = message("2", "5001").getJumpIntent(app);
        assertEquals(WorksPlayActivity.class.getName(), className(works));
        assertEquals("5001", ((Works) works.getSerializableExtra("works")).works_id);

        Intent prog = message("3", "21").getJumpIntent(app);
        assertEquals(SampleActivity.class.getName(), className(prog));
        assertEquals("21", ((Prog) prog.getSerializableExtra("prog")).prog_id);

        // Type 4 needs no rid: the link page takes its URL and title from the message's url and
        // name.
        Intent link = message("4", null).getJumpIntent(app);
        assertEquals(CommonH5Activity.class.getName(), className(link));
        assertEquals("http://m.dubbing.example/help.html", link.getStringExtra("link_url"));
        assertEquals("名称", link.getStringExtra("title"));

        // Type 5 opens the recharge page with no id at all.
        assertEquals(RechargeActivity.class.getName(), className(message("5", null).getJumpIntent(app)));

        // Types 6 and 7 open the same template page for the same rid and differ only in
        // template_type: "0" for 6 and "1" for 7.
        Intent template = message("6", "7001").getJumpIntent(app);
        assertEquals(VideoDetailActivity.class.getName(), className(template));
        assertEquals("0", ((VideoTemplate) template.getSerializableExtra("video_template")).template_type);
        Intent video = message("7", "7001").getJumpIntent(app);
        assertEquals("1", ((VideoTemplate) video.getSerializableExtra("video_template")).template_type);

        // a message naming a work, speaker or template without its id opens nothing
        assertNull(message("2", null).getJumpIntent(app));
        // An empty rid counts like a missing one.
        assertNull(message("1", "").getJumpIntent(app));
    }

    @Test
    public void onlyEnabledMessagesOfKnownTypesWithAnIdAreShown() {
        Application app = RuntimeEnvironment.getApplication();
        MyPushMessageReceiver receiver = new MyPushMessageReceiver();
        // Each of the four messages fails one condition: mt 0, unknown type 8, no id, and text
        // that is not JSON. The receiver must post nothing and throw nothing.
        receiver.onMessage(app, "{\"id\":\"1\",\"mt\":\"0\",\"type\":\"2\",\"rid\":\"5001\"}", null);
        receiver.onMessage(app, "{\"id\":\"2\",\"mt\":\"1\",\"type\":\"8\",\"rid\":\"5001\"}", null);
        receiver.onMessage(app, "{\"mt\":\"1\",\"type\":\"2\",\"rid\":\"5001\"}", null);
        receiver.onMessage(app, "not json", null);
        assertEquals(0, notifications().size());

        // the message may come as the custom content only
        receiver.onMessage(app, "", WORKS_MESSAGE);
        // With an empty message text, the receiver reads the third argument, here the full work
        // message, and posts one notification with a tap intent.
        assertEquals(1, notifications().size());
        assertNotNull(notifications().get(0).contentIntent);
    }
}
