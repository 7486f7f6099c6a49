package com.iflytek.uvoice.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.video.VideoDetailLoadActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import apiserver.ApiServer;
import host.AppHost;
import host.Screens;

/** A uvoice:// link opens the app's page it names, through StartUpClientTransitActivity as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class StartUpClientTransitActivityTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** A link as a browser hands it on: resolved by the system to the activity whose filter takes it. */
    private static Intent link(String uri) {
        // Resolved through the package manager, so the test goes through the manifest's filter and
        // not a chosen class.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Only filters that accept links from a browser match.
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // The message names the link that found no activity.
        assertNotNull("no activity takes " + uri, target);
        // With the component set, the intent goes to exactly the resolved activity.
        view.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        return view;
    }

    /** Opens the link; returns the intent of the page it started (null: none), having checked it finished. */
    private static Intent open(String uri) {
        // create() is enough: the transit does its work and finishes in onCreate.
        Activity transit = Robolectric.buildActivity(StartUpClientTransitActivity.class, link(uri)).create().get();
        assertTrue(transit.isFinishing());
        // Null when the link started no page.
        return Shadows.shadowOf(transit).getNextStartedActivity();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void linkToAWorkOpensTheWorkPage() {
        Intent view = link("uvoice://uvoice/workdetail?id=5001");
        // The manifest routes the link to the transit activity.
        assertEquals(StartUpClientTransitActivity.class.getName(), view.getComponent().getClassName());
        Activity transit = AppHost.launch(view);
        assertTrue(transit.isFinishing());
        Activity works = AppHost.follow(transit);
        assertTrue(works instanceof WorksPlayActivity);
        // the page loads the work from the server and shows its name and voice
        assertTrue(AppHost.runUntil(
                () -> AppHost.texts(works.getWindow().getDecorView()).toString().contains("超市促销"), 20000));
        assertTrue(AppHost.texts(works.getWindow().getDecorView()).toString().contains("小燕"));
        View window = works.getWindow().getDecorView();
        assertTrue(Screens.unusable(window).toString(), Screens.unusable(window).isEmpty());
    }

    @Test
    public void eachLinkPageOpensItsScreen() {
        Intent speaker = open("uvoice://uvoice/speakerdetail?id=1001");
        assertEquals(VirtualAnchorDetailActivity.class.getName(), className(speaker));
        // The id reaches the page as the link's data, not as an extra.
        assertEquals("1001", speaker.getData().getQueryParameter("id"));

        Intent video = open("uvoice://uvoice/videodetail?id=9001");
        assertEquals(VideoDetailLoadActivity.class.getName(), className(video));
        assertEquals("9001", video.getData().getQueryParameter("id"));

        assertEquals(CreateWorkActivity.class.getName(), className(open("uvoice://uvoice/create")));

        // the VIP centre wants a logged-in user: otherwise the home screen opens on its Mine tab
        Intent vip = open("uvoice://uvoice/vipmembercenter");
        assertEquals(HometabActivity.class.getName(), className(vip));
        assertTrue(vip.getBooleanExtra("key_switch_tab_mine", false));

        // t=1 opens the virtual speaker list with the link as data; t=2 opens the speaker list
        // with a Tag extra; any other t opens nothing.
        Intent virtualSpeakers = open("uvoice://uvoice/speakerlist?t=1&tag=APP首页");
        assertEquals(VirtualSpeakerListActivity.class.getName(), className(virtualSpeakers));
        assertEquals("APP首页", virtualSpeakers.getData().getQueryParameter("tag"));
        Intent speakers = open("uvoice://uvoice/speakerlist?t=2&tag=广告促销");
        assertEquals(SpeakerListActivity.class.getName(), className(speakers));
        assertEquals("广告促销", ((Tag) speakers.getSerializableExtra("speaker_tag")).getTagName());
        assertNull(open("uvoice://uvoice/speakerlist?t=3"));

        // The work list gets the tag as a Tag extra and t as a string.
        Intent works = open("uvoice://uvoice/worklist?tag=店铺促销&t=1");
        assertEquals(CategoryDetailActivity.class.getName(), className(works));
        assertEquals("店铺促销", ((Tag) works.getSerializableExtra("extra_tag")).getTagName());
        assertEquals("1", works.getStringExtra("t"));

        // pages the app does not know, and links without a page, open nothing
        assertNull(open("uvoice://uvoice/unknownpage?id=1"));
        // Here workdetail is the host, not the path, so no page is named.
        assertNull(open("uvoice://workdetail?id=5001"));
    }
}
