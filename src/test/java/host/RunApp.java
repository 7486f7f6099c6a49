package host;

import android.app.Activity;
import android.content.Intent;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.uvoice.res.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/**
 * The start command (see README): starts the app under Robolectric with the API server stand-in running,
 * from the launcher activity to the home screen, and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /** The home screen's tab buttons. */
    public static final int[] TABS = {R.id.tab_1_tx, R.id.tab_2_tx, R.id.tab_3_tx, R.id.tab_4_tx};

    @Test
    public void start() {
        // Started before the app launches, so its first requests get answers; stopped in finally
        // even when a step fails.
        ApiServer.start();
        try {
            Activity home = startToHome();
            System.out.println("== " + home.getClass().getName());
            for (int tab : TABS) {
                home.findViewById(tab).performClick();
                // Each tab gets 1 s to load and lay out before its texts are read.
                AppHost.run(1000);
                System.out.println("== tab " + ((TextView) home.findViewById(tab)).getText());
                for (String line : AppHost.texts(currentPage(home))) {
                    System.out.println(line);
                }
            }
        } finally {
            ApiServer.stop();
        }
    }

    /** The page of the home screen's tab pager that is on screen. */
    public static View currentPage(Activity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_tab_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            // Mid-swipe, when none lines up, the result is null.
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        return null;
    }

    /**
     * Starts the launcher activity and follows it to the home screen: on a first run the user goes through the
     * guide pages and taps their start button; on a later run the splash moves on by itself.
     */
    public static Activity startToHome() {
        Activity splash = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        AppHost.run(500);
        ViewPager guide = (ViewPager) splash.findViewById(R.id.guide_viewpager);
        // The guide is shown only on a first run.
        if (guide.isShown()) {
            // swipe through the guide pages, then tap the start button on the last one
            for (int page = 1; page < guide.getAdapter().getCount(); page++) {
                guide.setCurrentItem(page);
                AppHost.run(300);
            }
            splash.findViewById(R.id.guide_start_btn).performClick();
        } else {
            // Gives the splash time to move on by itself.
            AppHost.run(2000);
        }
        // Null when the splash started no activity.
        Activity home = AppHost.follow(splash);
        // Gives the home screen time for its first requests and layout.
        AppHost.run(5000);
        return home;
    }
}
