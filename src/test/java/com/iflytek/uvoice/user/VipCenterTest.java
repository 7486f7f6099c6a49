/*
 * Walks one VIP purchase under Robolectric against the shared ApiServer. A new logged-in user
 * opens the VIP center from the Mine tab, and the test checks the price list and that
 * Screens.unusable finds nothing on the page. The user then taps the month plan's buy button and
 * follows the started activity to VipRechargeActivity. There both payment platforms fail, and
 * direct requests confirm that the server holds no paid order and no VIP record. Back on the
 * center, the status still reads as not opened.
 */
package com.iflytek.uvoice.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderListRequest;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.DeviceHost;
import host.MineTab;
import host.Requests;
import host.RunApp;
import host.Screens;
import host.Views;

/**
 * Job: the VIP center shows the VIP prices; buying one opens its order, and paying with WeChat or Alipay
 * (stand-ins that never pay) leaves it unpaid: the user is told and is no VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class VipCenterTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    private static String shown(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView()).toString();
    }

    @Test
    public void showsPricesAndBuyingStaysUnpaid() {
        DeviceHost.grantPermissions();
        Activity home = RunApp.startToHome();
        Accounts.registerAndLogin("13900000241");
        MineTab.open(home);
        MineTab.tapItem(home, "会员中心");
        Activity center = AppHost.follow(home);
        assertTrue(center instanceof VipCenterActivity);
        // Waits for the year plan to load, then reads the whole screen once for the other price
        // checks.
        assertTrue(AppHost.runUntil(() -> shown(center).contains("VIP一年"), 20000));
        String prices = shown(center);
        assertTrue(prices, prices.contains("VIP一个月"));
        assertTrue(prices, prices.contains("25元"));
        assertTrue(prices, prices.contains("198元"));
        assertTrue(prices, prices.contains("未开通"));
        View window = center.getWindow().getDecorView();
        // The collection's toString is the failure message, so a failure lists the offending
        // views.
        assertTrue(Screens.unusable(window).toString(), Screens.unusable(window).isEmpty());

        // buy a month
        View month = Views.clickable(Views.withText(center.getWindow().getDecorView(), "VIP一个月"));
        // The button is looked up inside the month row, so that row's own button is tapped rather
        // than the first one in the window.
        month.findViewById(R.id.rechargebtn).performClick();
        // Polls Robolectric's record of started activities until the center has launched
        // something, so that follow has an activity to find.
        assertTrue(AppHost.runUntil(() -> org.robolectric.Shadows.shadowOf(center).peekNextStartedActivity() != null,
                20000));
        Activity pay = AppHost.follow(center);
        assertTrue(pay instanceof VipRechargeActivity);
        // Lets the order page render its texts.
        AppHost.run(500);
        String order = shown(pay);
        assertTrue(order, order.contains("支付25元"));
        assertTrue(order, order.contains("您购买的是：VIP一个月"));

        // WeChat (chosen at first) is not installed; Alipay fails
        pay.findViewById(R.id.rechargebtn).performClick();
        // This first tap uses the platform that is selected when the page opens.
        assertTrue(AppHost.runUntil(() -> AppHost.dialogText().contains("您还没有安装微信"), 20000));
        // Switches the platform before the second attempt.
        pay.findViewById(R.id.ali_layout).performClick();
        pay.findViewById(R.id.rechargebtn).performClick();
        assertTrue(AppHost.runUntil(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())),
                20000));
        // A failed payment leaves the order page open.
        assertFalse(pay.isFinishing());

        // nothing is paid: no paid order, no VIP
        Pay_order_listResult paid = Requests.call(callback -> new PayOrderListRequest(callback, 0, 20));
        // Both a null and an empty list count as no paid order.
        assertTrue(paid.payOrders == null || paid.payOrders.isEmpty());
        UserVipInfoRequestResult vip = Requests.call(UserVipInfoRequest::new);
        assertNull(vip.vipUser);
        pay.finish();
        AppHost.back(pay, center);
        // After the return, the center must show its not-opened status again.
        assertTrue(AppHost.runUntil(() -> shown(center).contains("未开通"), 20000));
    }
}
