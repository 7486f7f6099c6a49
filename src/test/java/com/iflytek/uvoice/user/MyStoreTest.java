/*
 * Drives the favourites flow end to end under Robolectric, against the ApiServer started once for
 * the class. A logged-in user opens a seeded work by its link and taps the favourite button. The
 * test then checks that the Mine tab's favourites counter rises to 1, opens the favourites list,
 * and deletes the work in edit mode. Last, it checks that the list shows its empty text and that
 * the counter returns to 0.
 */
package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.b.UserManager;
import com.iflytek.uvoice.res.WorksPlayActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.MineTab;
import host.RunApp;

/** Favourites: a work the user favourites shows in the Mine tab's favourites list, and the user removes it. */
@RunWith(RobolectricTestRunner.class)
public class MyStoreTest {

    @BeforeClass
    public static void startServer() {
        // One server instance serves every test in the class; it is stopped only after the last
        // one.
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Before
    public void loggedOut() {
        // The user is held in a shared singleton field, so clearing it keeps a login from an
        // earlier test from carrying over.
        UserManager.getInstance().userInfo = null;
    }

    /**
     * Joins every text found under the view into one string, so assertions can look for a label
     * anywhere on screen with contains.
     */
    private static String shown(View view) {
        return AppHost.texts(view).toString();
    }

    @Test
    public void aFavouritedWorkIsListedAndRemoved() {
        // The user is logged in before the home screen is started.
        Accounts.registerAndLogin("13900000301");
        Activity home = RunApp.startToHome();
        // a sample work opened from its link (works 5001 of the server's seed data)
        Activity play = AppHost.launch(new Intent(home, WorksPlayActivity.class)
                .setData(Uri.parse("uvoice://uvoice/works?id=5001")));
        // Waits up to 20000 ms for the work's details to load before the favourite button is
        // touched.
        assertTrue(AppHost.runUntil(() -> shown(play.getWindow().getDecorView()).contains("超市促销"), 20000));
        TextView favourite = (TextView) play.findViewById(R.id.work_play_left_text);
        assertEquals("收藏", favourite.getText().toString());
        // The click goes to the enclosing layout, but the label checked is its text view.
        play.findViewById(R.id.work_play_left).performClick();
        assertEquals("已收藏", favourite.getText().toString());
        play.finish();
        AppHost.back(play, home);

        View mine = MineTab.open(home);
        // The counter is polled because it updates asynchronously, and it is read from the current
        // page of the home activity.
        assertTrue(AppHost.runUntil(() -> "1".contentEquals(
                ((TextView) RunApp.currentPage(home).findViewById(R.id.my_store_number)).getText()), 20000));
        mine.findViewById(R.id.mystore).performClick();
        Activity store = AppHost.follow(home);
        assertTrue(store instanceof MyStoreActivity);
        assertTrue(AppHost.runUntil(() -> shown(store.getWindow().getDecorView()).contains("超市促销"), 20000));

        // 编辑, pick the work, 删除, confirm
        TextView edit = (TextView) store.findViewById(R.id.right_nav_label);
        assertEquals("编辑", edit.getText().toString());
        // The first tap switches the list into edit mode and relabels the same view; a later tap
        // on it asks for deletion.
        edit.performClick();
        assertEquals("删除", edit.getText().toString());
        // Lets the edit mode settle before the item is picked.
        AppHost.run(300);
        store.findViewById(R.id.delete).performClick();
        AppHost.run(300);
        edit.performClick();
        assertTrue(shown(MineTab.dialog().getWindow().getDecorView()).contains("确定删除？"));
        MineTab.confirmDialog();
        assertTrue(AppHost.runUntil(() -> shown(store.getWindow().getDecorView()).contains("还没有收藏"), 20000));
        // Checked only after the empty text has appeared, so the removal has already been applied.
        assertTrue(!shown(store.getWindow().getDecorView()).contains("超市促销"));

        store.finish();
        AppHost.back(store, home);
        // Once back on home, the counter must fall to 0.
        assertTrue(AppHost.runUntil(() -> "0".contentEquals(
                ((TextView) RunApp.currentPage(home).findViewById(R.id.my_store_number)).getText()), 20000));
    }
}
