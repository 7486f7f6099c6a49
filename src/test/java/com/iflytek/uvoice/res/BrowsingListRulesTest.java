package com.iflytek.uvoice.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import host.AppHost;
import host.DeviceHost;
import host.RunApp;
import host.Views;

/**
 * The rules the browsing lists rest on: a list loads 20 at a time, the next page when the user scrolls to its
 * end and "没有更多了" when all are there, pull to refresh loads the first page again; a list whose request
 * fails shows "网络连接失败，点击重试" and a tap on it loads the list again.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsingListRulesTest {

    private static final String NO_MORE = "没有更多了";

    /** 25 speakers of 热门 more than the two seeded. */
    private static final String HOT_SPEAKERS = entries(25, "{\"speaker_no\": \"20%d\", \"speaker_name\": \"主播%d\", "
            + "\"speaker_type\": 1, \"audio_url\": \"http://m.dubbing.example/audio/tone.mp3\", "
            + "\"speaker_language\": \"普通话\", \"used_times\": \"1\", \"labels\": [], \"is_vip\": \"0\", "
            + "\"tags\": [\"热门\"]}");

    /**
     * The server is shared by the class and reseeded after each test.
     */
    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** The next test finds the server as it was seeded. */
    @After
    public void reseedServer() {
        // Refusal is turned off first, so a test that left it on cannot leak into the restarted
        // server.
        ApiServer.refuseExchanges(false);
        ApiServer.stop();
        // Restarting drops the entries a test added and the sessions it forgot.
        ApiServer.start();
    }

    /** Entries of a seeded list, each made from the template with %d standing for its number. */
    private static String entries(int count, String template) {
        // Example: entries(2, "{\"n\":%d}") gives [{"n":1},{"n":2}]; "20%d" gives ids 201 to 2025,
        // all distinct.
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            json.append(i > 1 ? "," : "").append(template.replace("%d", String.valueOf(i)));
        }
        return json.append(']').toString();
    }

    /** The items of a list (its adapter counts its header views and the load-more footer too). */
    private static int items(RecyclerView list) {
        // Example: 20 loaded items and 1 header give an adapter count of 22, so 20. A list with no
        // adapter yet counts 0.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getItemCount() - ((XRecyclerView) list).getHeadersCount() - 1;
    }

    /** The user scrolls the list to its end. */
    private static void scrollToEnd(RecyclerView list) {
        // The last adapter position is the load-more footer, so reaching it asks for the next
        // page.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void samplesAndAnchorsLoadPageByPageShowNoMoreAtTheEndAndRefreshFromTheFirstPage() {
        // With the one seeded sample of 店铺促销, this makes 26: one page of 20, then 6.
        ApiServer.addEntries("works", entries(25, "{\"works_id\": \"60%d\", \"works_name\": \"促销样音%d\", "
                + "\"works_type\": \"1\", \"works_text\": \"欢迎光临。\", \"audio_url\": "
                + "\"http://m.dubbing.example/audio/tone.mp3\", \"audio_duration\": \"1\", \"used_times\": \"1\", "
                + "\"labels\": [], \"tags\": [\"店铺促销\"], \"speaker_no\": \"1001\", \"speaker_name\": \"小燕\", "
                + "\"speaker_type\": \"1\", \"has_multi_speaker\": \"0\", \"is_valid\": 1, \"speaker_vip\": 0}"));
        // With the two seeded speakers of 热门, this makes 27: 20, then 7.
        ApiServer.addEntries("speakers", HOT_SPEAKERS);
        DeviceHost.grantPermissions();
        Activity home = RunApp.startToHome();

        // 案例: the samples of 店铺促销, 26 of them
        home.findViewById(R.id.tab_2_tx).performClick();
        ViewPager audioPager = (ViewPager) Views.first(RunApp.currentPage(home), R.id.viewpager);
        // Waits for the page, its list and a first item, because each may still be missing.
        assertTrue(AppHost.runUntil(() -> SampleTabTest.pageAt(audioPager, 0) != null
                && Views.first(SampleTabTest.pageAt(audioPager, 0), R.id.sample_tab_rv) != null
                && items((RecyclerView) Views.first(SampleTabTest.pageAt(audioPager, 0), R.id.sample_tab_rv)) > 0,
                20000));
        RecyclerView samples = (RecyclerView) Views.first(SampleTabTest.pageAt(audioPager, 0), R.id.sample_tab_rv);
        checkPaging(samples, 26);

        // back at the top, pull to refresh: the first page again, with more to come
        samples.scrollToPosition(0);
        // Lets the scroll to the top settle before the pull.
        AppHost.run(300);
        // The pull is made on the list's parent, which holds the refresh gesture.
        Views.pullDown((View) samples.getParent());
        // Back to 20: the refresh replaced the list with the first page instead of adding to it.
        assertTrue(AppHost.runUntil(() -> items(samples) == 20, 20000));
        // After a refresh, no end marker shows, because more pages remain.
        assertFalse(SampleTabTest.shown(samples).contains(NO_MORE));

        // 主播: the speakers of 热门, 27 of them
        checkPaging(openAnchors(home), 27);
    }

    /** The user opens 主播: its list of 热门 speakers once loaded. */
    private static XRecyclerView openAnchors(Activity home) {
        home.findViewById(R.id.tab_3_tx).performClick();
        ViewPager anchorPager = (ViewPager) RunApp.currentPage(home).findViewById(R.id.pager);
        assertTrue(AppHost.runUntil(() -> SampleTabTest.pageAt(anchorPager, 0) != null
                && Views.first(SampleTabTest.pageAt(anchorPager, 0), R.id.anchor_select_xrv) != null
                && items((RecyclerView) Views.first(SampleTabTest.pageAt(anchorPager, 0), R.id.anchor_select_xrv)) > 0,
                20000));
        return (XRecyclerView) Views.first(SampleTabTest.pageAt(anchorPager, 0), R.id.anchor_select_xrv);
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() {
        ApiServer.addEntries("speakers", HOT_SPEAKERS);
        DeviceHost.grantPermissions();
        XRecyclerView anchors = openAnchors(RunApp.startToHome());
        // Lets the first page settle before the server changes.
        AppHost.run(500);

        // the second page fails: the server forgot the session and refuses a new one
        ApiServer.forgetSessions(1);
        ApiServer.refuseExchanges(true);
        scrollToEnd(anchors);
        // The list's load-more state after the failed page is -1, and the 20 already shown stay.
        assertTrue(AppHost.runUntil(() -> anchors.getLoadMoreState() == -1, 20000));
        assertEquals(20, items(anchors));

        // scrolled to the end again, the list asks for that page again and shows the rest
        ApiServer.refuseExchanges(false);
        // Going back to the top makes the next scroll reach the end anew, which asks for the page
        // again.
        anchors.scrollToPosition(0);
        AppHost.run(300);
        scrollToEnd(anchors);
        // 27: the failed page was loaded once, neither skipped nor added twice.
        assertTrue(AppHost.runUntil(() -> items(anchors) == 27, 20000));
    }

    /** The list shows its first 20; scrolled to the end it loads the rest, and then shows that there is no more. */
    private static void checkPaging(RecyclerView list, int all) {
        AppHost.run(500);
        // The first page holds 20.
        assertEquals(20, items(list));
        scrollToEnd(list);
        assertTrue(AppHost.runUntil(() -> items(list) == all, 20000));
        // A scroll to the end after everything is loaded shows the end marker instead of loading.
        scrollToEnd(list);
        assertTrue(AppHost.runUntil(() -> SampleTabTest.shown(list).contains(NO_MORE), 20000));
    }

    @Test
    public void listsOfAnOfflineStartShowRetryAndATapLoadsThemOnceOnline() {
        // Stopped before the app starts, so every first request fails.
        ApiServer.stop();
        DeviceHost.grantPermissions();
        Activity home = RunApp.startToHome();
        home.findViewById(R.id.tab_2_tx).performClick();
        // the audio side of 案例
        View samples = SampleTabTest.pageAt((ViewPager) RunApp.currentPage(home).findViewById(R.id.pager), 0);
        assertTrue(SampleTabTest.shown(samples), AppHost.runUntil(
                () -> Views.withText(samples, "网络连接失败，点击重试") != null, 20000));
        home.findViewById(R.id.tab_3_tx).performClick();
        View anchors = RunApp.currentPage(home);
        assertTrue(SampleTabTest.shown(anchors), AppHost.runUntil(
                () -> Views.withText(anchors, "网络连接失败，点击重试") != null, 20000));

        // the network is back: a tap on the retry text loads each list
        ApiServer.start();
        Views.clickable(Views.withText(anchors, "网络连接失败，点击重试")).performClick();
        assertTrue(SampleTabTest.shown(anchors), AppHost.runUntil(
                () -> SampleTabTest.shown(anchors).contains("小燕"), 20000));
        home.findViewById(R.id.tab_2_tx).performClick();
        // The samples view found before is still that page after switching back.
        Views.clickable(Views.withText(samples, "网络连接失败，点击重试")).performClick();
        assertTrue(SampleTabTest.shown(samples), AppHost.runUntil(
                () -> SampleTabTest.shown(samples).contains("超市促销"), 20000));
        // Once loaded, the retry text is gone from the list.
        assertTrue(Views.withText(samples, "网络连接失败，点击重试") == null);
    }
}
