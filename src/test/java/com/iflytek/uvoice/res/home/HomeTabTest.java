package com.iflytek.uvoice.res.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ViewAnimator;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.bean.Banner;
import com.iflytek.uvoice.res.CategoryDetailActivity;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.SpeakerListActivity;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.res.VideoTemplateActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import apiserver.ApiServer;
import host.AppHost;
import host.DeviceHost;
import host.RunApp;
import host.Screens;
import host.Views;

/**
 * The home tab: the banners of the server show and a tap opens the banner's link (an http link in the app's
 * web page, a uvoice:// link in the app's own page); a topic of 配音专题 opens its works; "more" of the video
 * section opens the full list; the user guide's page loads.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /**
     * Joins the texts under the content view into one string, so a title or name can be looked for
     * anywhere on the screen.
     */
    private static String shown(Activity activity) {
        return AppHost.texts(activity.findViewById(android.R.id.content)).toString();
    }

    /** The user taps the banner on show and comes back to the home screen. */
    private static Activity tapBanner(Activity home, ViewAnimator flipper) {
        Views.tap(flipper);
        Activity opened = AppHost.follow(home);
        assertNotNull("the banner tap opened nothing", opened);
        return opened;
    }

    @Test
    public void bannersOpenTheirLinksTopicsOpenTheirWorksAndMoreOpensTheFullList() {
        DeviceHost.grantPermissions();
        Activity home = RunApp.startToHome();
        View page = RunApp.currentPage(home);
        // Waits up to 20 seconds for the flipper to hold exactly two banners. The loop below
        // counts on there being two distinct banner ids.
        assertTrue(AppHost.runUntil(() -> Views.first(page, R.id.banner_flipper) != null
                && ((ViewAnimator) Views.first(page, R.id.banner_flipper)).getChildCount() == 2, 20000));
        ViewAnimator flipper = (ViewAnimator) Views.first(page, R.id.banner_flipper);
        Set<String> tapped = new HashSet<>();
        // The flipper can show the same banner again, so each pass either taps a banner not seen
        // yet or swipes on. The 6 tries bound the loop if a swipe never brings up the second
        // banner, and the size check after the loop then fails.
        for (int tries = 0; tapped.size() < 2 && tries < 6; tries++) {
            // The banner is read from the tag of the current child before the tap, which leaves
            // the home screen.
            Banner banner = (Banner) flipper.getCurrentView().getTag(R.id.banner_colres_tag);
            if (!tapped.add(banner.banner_id)) {
                // seen already: swipe on to the other banner
                Views.swipeLeft(flipper);
                AppHost.run(300);
                continue;
            }
            Activity opened = tapBanner(home, flipper);
            // Only ids "1" and "2" are expected. Any other id fails the assertEquals in the else
            // branch.
            if ("1".equals(banner.banner_id)) {
                // an http link: the app's web page loads it, titled with the banner's title
                assertTrue(opened instanceof CommonH5Activity);
                assertTrue(shown(opened), shown(opened).contains("一键配音"));
                WebView web = findWebView(opened.findViewById(android.R.id.content));
                assertEquals("http://m.dubbing.example/help.html", Shadows.shadowOf(web).getLastLoadedUrl());
            } else {
                // uvoice://uvoice/speakerlist?t=2&tag=真人: the real speakers of that tag
                assertEquals("2", banner.banner_id);
                assertTrue(opened instanceof StartUpClientTransitActivity);
                // The transit activity only passes the link on, so the speaker list is followed
                // from it. Both are closed back to home before the next banner is tried.
                Activity list = AppHost.follow(opened);
                assertTrue(String.valueOf(list), list instanceof SpeakerListActivity);
                assertTrue(AppHost.runUntil(() -> shown(list).contains("晓晓"), 20000));
                AppHost.back(list, home);
            }
            AppHost.back(opened, home);
        }
        assertEquals(2, tapped.size());

        // 配音专题: a topic opens the works of its tag (uvoice://uvoice/worklist?tag=店铺促销)
        Views.clickable(Views.withText(page, "促销专题")).performClick();
        // A topic link also goes through a transit activity, so it takes two follows to reach the
        // detail screen.
        Activity transit = AppHost.follow(home);
        Activity topic = AppHost.follow(transit);
        assertTrue(String.valueOf(topic), topic instanceof CategoryDetailActivity);
        assertTrue(AppHost.runUntil(() -> shown(topic).contains("超市促销"), 20000));
        // Only the works of the topic's tag are listed, so a work of another tag must not appear.
        assertTrue(shown(topic), !shown(topic).contains("睡前故事"));
        View topicWindow = topic.getWindow().getDecorView();
        assertTrue(Screens.unusable(topicWindow).toString(), Screens.unusable(topicWindow).isEmpty());
        AppHost.back(topic, home);

        // "more" of the video section: the full list of video templates
        Views.first(page, R.id.more).performClick();
        Activity videos = AppHost.follow(home);
        assertTrue(String.valueOf(videos), videos instanceof VideoTemplateActivity);
        assertTrue(shown(videos), AppHost.runUntil(() -> shown(videos).contains("节日促销"), 20000));
        View videosWindow = videos.getWindow().getDecorView();
        assertTrue(Screens.unusable(videosWindow).toString(), Screens.unusable(videosWindow).isEmpty());
    }

    @Test
    public void theUserGuideLoads() throws Exception {
        Activity home = RunApp.startToHome();
        Views.first(RunApp.currentPage(home), R.id.user_guide).performClick();
        Activity guide = AppHost.follow(home);
        assertTrue(guide instanceof CommonH5Activity);
        // the page its web view loads is there
        WebView web = findWebView(guide.findViewById(android.R.id.content));
        // The URL comes from what the web view last loaded, not from a constant, so this checks
        // the link the app really uses.
        URL page = new URL(Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals(page.toString(), 200, ((HttpURLConnection) page.openConnection()).getResponseCode());
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null when the tree holds
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
