/*
 * Checks the launch path against the local API server. On a first run, RunApp.startToHome walks
 * the guide to the home screen. On a later run, the first-launch flag in the
 * splash_launch_version3 preferences is already false and the guide is skipped. That flag is the
 * state the two tests share: the first expects the run to clear it, and the second sets it before
 * launching the splash.
 */
package com.iflytek.uvoice.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.PrefsUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import host.AppHost;
import host.RunApp;

/** The app's start, as the start command runs it: launcher, guide pages or splash, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * One server serves both tests: started before them, stopped after.
     */
    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void firstRunGoesThroughTheGuideToTheHomeScreenFilledFromTheServer() {
        Activity home = RunApp.startToHome();
        assertTrue(home instanceof HometabActivity);
        // The wait's result is not asserted; the asserts after it fail with the shown text if 小燕
        // never arrives.
        AppHost.runUntil(() -> AppHost.texts(RunApp.currentPage(home)).toString().contains("小燕"), 20000);
        String shown = AppHost.texts(RunApp.currentPage(home)).toString();
        // categories and speakers of the home tab come from the server's data
        assertTrue(shown, shown.contains("店铺促销配音"));
        assertTrue(shown, shown.contains("小燕"));
        // getBoolean defaults to true, so this passes only if the run wrote false.
        assertFalse(PrefsUtils.getSharedPreferences(home, "splash_launch_version3")
                .getBoolean("key_first_launch", true));

        home.findViewById(R.id.tab_3_tx).performClick();
        AppHost.run(500);
        // Pager positions count from 0, so the third tab is position 2.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.home_tab_viewpager)).getCurrentItem());
    }

    @Test
    public void laterRunSkipsTheGuide() {
        // commit writes at once, so the splash created next reads false.
        PrefsUtils.getSharedPreferences(RuntimeEnvironment.getApplication(), "splash_launch_version3").edit()
                .putBoolean("key_first_launch", false).commit();
        Activity splash = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertEquals(View.GONE, splash.findViewById(R.id.guide_viewpager).getVisibility());
        // 2000 ms lets the splash move on by itself; follow returns the activity it started.
        AppHost.run(2000);
        assertTrue(AppHost.follow(splash) instanceof HometabActivity);
    }
}
