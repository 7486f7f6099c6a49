/*
 * Exercises the recharge page of the Mine tab against the shared ApiServer. openRecharge prepares
 * a fresh logged-in user with granted coins and follows the Mine tab's recharge item to
 * RechargeActivity. rechargeWith then drives the payment-platform dialog for one attempt. The
 * first test picks a template, tries both platforms, and checks through a direct request that the
 * balance is unchanged and that the records show two failed attempts. The second grants coins 21
 * times so the records span two pages, and checks that the paging list stops asking for more once
 * the last page has come.
 */
package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.uvoice.http.request.pay.RechargeOrderTotalCoinsRequest;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.DeviceHost;
import host.MineTab;
import host.Requests;
import host.RunApp;
import host.Views;

/**
 * Job: recharge coins from the Mine tab. Alipay and WeChat (stand-ins that never pay) leave the recharge unpaid
 * and tell the user; the balance stays; the recharge records list the attempts, page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @BeforeClass
    public static void startServer() {
        // Started once and shared by both tests, which therefore use different phone numbers.
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /**
     * The decor view is the window's root, so searching it covers everything the activity draws.
     */
    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static String shown(View view) {
        return AppHost.texts(view).toString();
    }

    /** The user taps the recharge button and confirms the platform (by its view id) in the dialog. */
    private static void rechargeWith(Activity recharge, int platform) {
        recharge.findViewById(R.id.rechargebtn).performClick();
        // Gives the dialog time to show before getLatestDialog is read.
        AppHost.run(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Guards against picking up a stale dialog from an earlier step.
        assertTrue(dialog instanceof PaymentPlatformDialog);
        // The platform is selected before confirm is pressed.
        dialog.findViewById(platform).performClick();
        dialog.findViewById(R.id.confirmbtn).performClick();
    }

    private static Activity openRecharge(String phone, int coins) {
        DeviceHost.grantPermissions();
        Activity home = RunApp.startToHome();
        Accounts.registerAndLogin(phone);
        // The coins are granted after registration because the grant is keyed on the phone number.
        ApiServer.grantCoins(phone, coins);
        MineTab.open(home);
        MineTab.tapItem(home, "充值");
        Activity recharge = AppHost.follow(home);
        assertTrue(recharge instanceof RechargeActivity);
        return recharge;
    }

    @Test
    public void rechargeStaysUnpaidAndIsRecorded() {
        Activity recharge = openRecharge("13900000231", 5000);
        // Waits for two coin labels that arrive from the server before the grid is used.
        assertTrue(AppHost.runUntil(() -> shown(screen(recharge)).contains("3000声币"), 20000));
        assertTrue(AppHost.runUntil(() -> shown(screen(recharge)).contains("50声币"), 20000));

        GridView templates = (GridView) recharge.findViewById(R.id.gridview);
        // Selects the template at position 1, the second one, through its child view at the same
        // index.
        templates.performItemClick(templates.getChildAt(1), 1, 1);
        rechargeWith(recharge, R.id.alipay);
        assertTrue(AppHost.runUntil(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())),
                20000));
        rechargeWith(recharge, R.id.wxpay);
        assertTrue(AppHost.runUntil(() -> AppHost.dialogText().contains("您还没有安装微信"), 20000));
        // The balance is read straight from the server rather than from the screen; 5000 equals
        // the grant, so neither attempt added coins.
        Recharge_order_total_coinsResult balance = Requests.call(RechargeOrderTotalCoinsRequest::new);
        assertEquals(5000, balance.total);
        assertTrue(shown(screen(recharge)), shown(screen(recharge)).contains("50声币"));

        // the records: the two attempts, unpaid, and the coins the user was given
        recharge.findViewById(R.id.right_nav_label).performClick();
        Activity records = AppHost.follow(recharge);
        assertTrue(records instanceof RechargeRecordActivity);
        assertTrue(AppHost.runUntil(() -> shown(screen(records)).contains("系统赠送"), 20000));
        String listed = shown(screen(records));
        // Counts only the visible status views whose text marks a failed recharge; two means one
        // record per attempt.
        assertEquals(listed, 2, Views.shown(screen(records), R.id.status).stream()
                .filter(status -> "充值失败".equals(((android.widget.TextView) status).getText().toString())).count());
        assertTrue(listed, listed.contains("充值30声币"));
        assertFalse(listed, listed.contains("充值成功"));
    }

    @Test
    public void recordsLoadPageByPage() {
        DeviceHost.grantPermissions();
        Activity home = RunApp.startToHome();
        Accounts.registerAndLogin("13900000232");
        // 21 grants make 21 records, one more than a first page of 20.
        for (int i = 0; i < 21; i++) {
            ApiServer.grantCoins("13900000232", 100);
        }
        MineTab.open(home);
        MineTab.tapItem(home, "充值");
        Activity recharge = AppHost.follow(home);
        recharge.findViewById(R.id.right_nav_label).performClick();
        Activity records = AppHost.follow(recharge);
        RecyclerView list = (RecyclerView) records.findViewById(R.id.recyclerview);
        // the first page: 20 records (and the list's footer)
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 20, 20000));
        assertEquals(21, list.getAdapter().getItemCount());
        // Scrolling to the last item triggers the next page load; 22 is 21 records plus the
        // footer.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 22, 20000));
        // the last page came: no more is asked for
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Allows 2000 ms for any further load; the count must stay at 22 and the list must report
        // no more pages.
        AppHost.run(2000);
        assertEquals(22, list.getAdapter().getItemCount());
        assertTrue(shown(screen(records)), ((com.jcodecraeer.xrecyclerview.XRecyclerView) list).isNoMore());
    }
}
