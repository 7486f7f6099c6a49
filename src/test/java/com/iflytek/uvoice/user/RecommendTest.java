package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.UserInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.MineTab;
import host.RunApp;

/**
 * The recommend pages of the Mine tab: filling in a friend's recommend code, and the friend's pages (their own
 * code, the count of the users they recommended, the reward list), with what the server returns.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    /**
     * Fixed numbers: the single test in this class registers both accounts, and the masked form of
     * USER is checked below.
     */
    private static final String FRIEND = "13900000401";
    private static final String USER = "13900000402";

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
        UserManager.getInstance().userInfo = null;
    }

    private static String shown(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView()).toString();
    }

    /** The user fills in the friend's code (a wrong one first); then the friend looks at their pages. */
    @Test
    public void aFriendsCodeIsFilledInAndTheFriendSeesTheRecommendedUser() {
        // The friend registers first so its recommend_code is known. Registering USER afterwards
        // leaves USER logged in.
        UserInfo friend = Accounts.registerAndLogin(FRIEND, "secret11");
        Accounts.registerAndLogin(USER, "secret11");
        Activity home = RunApp.startToHome();
        MineTab.open(home);
        MineTab.tapItem(home, "填写推荐码");
        Activity code = AppHost.follow(home);
        assertTrue(code instanceof RecommendCodeActivity);
        // the page's banner comes from the server (the second banner of the tag 推荐赚声币)
        assertTrue(AppHost.runUntil(() -> shown(code).contains("填写好友的推荐码"), 20000));

        ((EditText) code.findViewById(R.id.code_edit)).setText("000000x");
        code.findViewById(R.id.confirm).performClick();
        // An invalid code is refused with a toast and the input stays visible for a second try.
        assertTrue(AppHost.runUntil(() -> "推荐码无效".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(View.VISIBLE, code.findViewById(R.id.input_layout).getVisibility());

        ((EditText) code.findViewById(R.id.code_edit)).setText(friend.recommend_code);
        code.findViewById(R.id.confirm).performClick();
        assertTrue(AppHost.runUntil(() -> code.findViewById(R.id.success_layout).isShown(), 20000));
        assertEquals(View.GONE, code.findViewById(R.id.input_layout).getVisibility());
        // the user's details are fetched again: the recommender is now known
        assertTrue(AppHost.runUntil(() -> FRIEND.equals(UserManager.getInstance().userInfo.recommender_phone), 20000));
        code.finish();
        AppHost.back(code, home);

        // the friend logs in: the recommend page shows the friend's code and one recommended user
        Accounts.login(FRIEND, "secret11");
        MineTab.tapItem(home, "推荐好友");
        Activity friends = AppHost.follow(home);
        assertTrue(friends instanceof RecommendFdsActivity);
        assertTrue(AppHost.runUntil(() -> shown(friends).contains("已推荐1人，获得0声币"), 20000));
        assertTrue(shown(friends), shown(friends).contains(friend.recommend_code));
        assertTrue(shown(friends), shown(friends).contains("邀请好友一起配音"));

        friends.findViewById(R.id.recommend_count_layout).performClick();
        Activity rewards = AppHost.follow(friends);
        assertTrue(rewards instanceof RecommendRewardActivity);
        // USER's number with its middle four digits masked.
        assertTrue(AppHost.runUntil(() -> shown(rewards).contains("139****0402"), 20000));
        assertTrue(shown(rewards), shown(rewards).contains("1人"));
        // dated the day the code was filled in
        assertTrue(shown(rewards), shown(rewards).contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }
}
