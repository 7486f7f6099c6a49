/*
 * Covers three Mine tab settings jobs, each starting logged out against the shared ApiServer. The
 * about test compares the shown version with the package's versionName, then runs the upgrade
 * check twice: once with the server's latest version equal to the app's, once with a higher one.
 * It restores the server's version at the end. The cache test writes a file into the works cache
 * directory, clears it through a confirm dialog, and checks that the file and the row's size tip
 * are gone. The feedback test checks the local refusal of empty content and then reads the sent
 * entry back from the server.
 */
package com.iflytek.uvoice.user.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.b.UserManager;
import com.iflytek.system.StoragePaths;
import com.iflytek.uvoice.user.MinetabItem;

import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.MineTab;
import host.RunApp;

/** The settings jobs of the Mine tab: the about page and its upgrade check, clearing the cache, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Started once for all three tests, so any server setting a test changes must be put back.
     */
    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Before
    public void loggedOut() {
        // Clears the shared singleton's user so no login carries over between tests.
        UserManager.getInstance().userInfo = null;
    }

    @Test
    public void aboutShowsTheVersionAndTheUpgradeCheckOffersOnlyANewerVersion() throws Exception {
        Activity home = RunApp.startToHome();
        MineTab.open(home);
        MineTab.tapItem(home, "关于");
        Activity about = AppHost.follow(home);
        assertTrue(about instanceof SettingsActivity);
        // Taken from the package manager, so the assertion follows whatever version the build
        // declares.
        String version = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;
        String shown = AppHost.texts(about.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("当前版本：" + version));
        assertTrue(shown, shown.contains("检查更新"));

        // the first row checks for an upgrade; the server stand-in's config says none is needed
        ShadowToast.reset();
        ((ListView) about.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // The toast was reset just before, so only a toast from this check can match.
        assertTrue(AppHost.runUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 20000));

        // a newer version comes out: the check offers it
        ApiServer.latestVersion("9.9.9");
        // latestVersion changes shared server state, hence the finally block.
        try {
            ((ListView) about.findViewById(R.id.listview)).performItemClick(null, 0, 0);
            assertTrue(AppHost.runUntil(() -> AppHost.dialogText().contains("发现新版本9.9.9"), 20000));
        } finally {
            // Puts the server's version back to the app's own, so later tests see no upgrade.
            ApiServer.latestVersion(version);
        }
    }

    @Test
    public void clearingTheCacheDeletesTheCachedWorks() throws IOException {
        Activity home = RunApp.startToHome();
        File cached = new File(StoragePaths.getInstance().getWorksCacheDir(home), "cached.mp3");
        // The cache directory may not exist yet on a fresh run.
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // A 4096-byte file, so the cache holds something to clear.
            out.write(new byte[4096]);
        }
        MineTab.open(home);
        AppHost.run(500);
        MineTab.tapItem(home, "清除缓存");
        assertTrue(AppHost.texts(MineTab.dialog().getWindow().getDecorView()).toString().contains("确认清除？"));
        MineTab.confirmDialog();
        assertTrue(AppHost.runUntil(() -> "清除缓存完成".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(cached.exists());
        // The cache row's tip must now report the empty state.
        assertEquals("无缓存", cacheRow(home).getTip());
    }

    /**
     * Scans the Mine tab list on the current page for the item whose type is 9. It throws an
     * AssertionError if none is found, so a missing row fails with a message instead of a
     * NullPointerException.
     */
    private static MinetabItem cacheRow(Activity home) {
        ListView list = (ListView) RunApp.currentPage(home).findViewById(R.id.tablist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The instanceof check skips adapter entries that are not MinetabItem.
            if (item instanceof MinetabItem && ((MinetabItem) item).type == 9) {
                return (MinetabItem) item;
            }
        }
        throw new AssertionError("no cache row");
    }

    @Test
    public void feedbackReachesTheServer() {
        String phone = "13900000201";
        Accounts.registerAndLogin(phone);
        Activity home = RunApp.startToHome();
        MineTab.open(home);
        MineTab.tapItem(home, "意见反馈");
        Activity feedback = AppHost.follow(home);
        assertTrue(feedback instanceof FeedbackActivity);
        // the logged-in user's phone is filled in as the contact
        assertEquals(phone, ((EditText) feedback.findViewById(R.id.contactsedit)).getText().toString());

        // sending nothing is refused on the spot
        feedback.findViewById(R.id.right_nav_label).performClick();
        // Read without waiting, because the refusal happens on the spot before any request.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.contentedit)).setText("希望多一些主播");
        feedback.findViewById(R.id.right_nav_label).performClick();
        // The page finishing is taken as the sign that the send was accepted.
        assertTrue(AppHost.runUntil(feedback::isFinishing, 20000));
        AppHost.back(feedback, home);
        // The success toast is checked after the return to home.
        assertTrue(AppHost.runUntil(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        List<JSONObject> received = ApiServer.feedback();
        // Takes the newest entry, since the server's list keeps feedback from every test run
        // against it.
        JSONObject last = received.get(received.size() - 1);
        assertEquals("希望多一些主播", last.getString("content"));
        assertEquals(phone, last.getString("contacts"));
        // The entry must carry the logged-in user's id as well as the contact phone.
        assertEquals(UserManager.getInstance().getUserId(), last.getString("user_id"));
    }
}
