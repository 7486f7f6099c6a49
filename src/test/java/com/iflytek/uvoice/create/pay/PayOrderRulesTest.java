package com.iflytek.uvoice.create.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.payment.task.AlipayOutcome;
import com.iflytek.payment.task.TaskResult;
import com.iflytek.uvoice.http.request.pay.PayOrderDetailRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.request.pay.RechargeOrderTotalCoinsRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.RechargeActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.Requests;
import host.Screens;

/**
 * The order page's payment rules: a balance short of the price offers a recharge, Alipay and WeChat (stand-ins that
 * never pay) leave the order unpaid and tell the user, and even an Alipay "success" pays nothing unless the
 * server has the order paid. The page is opened with an order the server made, as the save of a work opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayOrderRulesTest {

    /**
     * Set by orderPage; paid() reads it, so orderPage must run first.
     */
    private Pay_order_genResult order;

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @After
    public void resetAlipay() {
        // The Alipay outcome set by a test stays in effect across tests, so it is reset after each
        // one.
        AlipayOutcome.reset();
    }

    /** A logged-in user with that many coins and the order page of a work of 14 words (2 coins). */
    private Activity orderPage(String phone, int coins) {
        Accounts.registerAndLogin(phone);
        // With no coins nothing is granted, and the wait below expects a balance of 0.
        if (coins > 0) {
            ApiServer.grantCoins(phone, coins);
        }
        // the app asks for the balance (as at its start and after a recharge); the page holds the price against it
        UVoiceService.startUserExtInfo(RuntimeEnvironment.getApplication());
        // The page compares the price with the balance held by UserManager, so the balance must be
        // loaded before the page opens.
        assertTrue(AppHost.runUntil(() -> UserManager.getInstance().userInfo.coins == coins, 20000));
        PayOrderSpeaker speaker = new PayOrderSpeaker();
        speaker.speaker_id = "1001";
        speaker.speaker_name = "小燕";
        speaker.content = "欢迎光临本店，全场八折优惠。";
        order = Requests.call(callback -> new PayOrderGenRequest(callback, "开业促销", "", "sn-1", 1,
                new ArrayList<>(Collections.singletonList(speaker)), 2, -1));
        assertTrue(order.getMessage(), order.requestSuccess());
        SynthInfo synthInfo = new SynthInfo();
        synthInfo.outputUrl = "http://m.dubbing.example/audio/tone.mp3";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class);
        intent.putExtra("payorder", order);
        intent.putExtra("synthinfo", synthInfo);
        intent.putExtra("workid", "");
        intent.putExtra("key_draft_id", "-1");
        Activity page = AppHost.launch(intent);
        AppHost.run(500);
        String shown = AppHost.texts(page.getWindow().getDecorView()).toString();
        // the price: in coins when the balance pays it, else in yuan (another platform is selected)
        assertTrue(shown, shown.contains(coins >= 200 ? "2声币" : "2元"));
        return page;
    }

    /** The user picks a payment platform by its row and taps the confirm button. */
    private static void payWith(Activity page, String platform) {
        ListView list = (ListView) page.findViewById(R.id.payplatform_list);
        for (int position = 0; position < list.getCount(); position++) {
            // Selecting a row scrolls it into view; getChildAt counts only visible rows, hence the
            // offset by the first visible position.
            list.setSelection(position);
            AppHost.run(200);
            android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (platform.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                list.performItemClick(row, position, position);
                AppHost.run(2500); // the confirm button takes no second tap within two seconds
                page.findViewById(R.id.pay_confirmbtn).performClick();
                return;
            }
        }
        // No row bears that platform's name.
        throw new AssertionError("no platform " + platform);
    }

    private boolean paid() {
        Pay_order_detailResult detail = Requests.call(
                callback -> new PayOrderDetailRequest(callback, order.payOrder.id));
        // The server's state of the order, not what the page shows.
        return detail.payOrder.paySuccess();
    }

    private static int balance() {
        return ((Recharge_order_total_coinsResult) Requests.call(RechargeOrderTotalCoinsRequest::new)).total;
    }

    @Test
    public void aShortBalanceOffersARechargeInsteadOfCoins() {
        Activity page = orderPage("13900000211", 100);
        // the coins row offers a recharge instead (the price above is in yuan); a tap on it opens the recharge page
        ListView list = (ListView) page.findViewById(R.id.payplatform_list);
        // The coins row comes first in the list.
        View coins = list.getChildAt(0);
        assertEquals("声币支付", ((TextView) coins.findViewById(R.id.name)).getText().toString());
        assertTrue(coins.findViewById(R.id.rechargebtn).isShown());
        View window = page.getWindow().getDecorView();
        assertTrue(Screens.unusable(window).toString(), Screens.unusable(window).isEmpty());
        coins.findViewById(R.id.rechargebtn).performClick();
        assertTrue(AppHost.follow(page) instanceof RechargeActivity);
    }

    @Test
    public void alipayAndWechatLeaveTheOrderUnpaid() {
        Activity page = orderPage("13900000212", 5000);
        payWith(page, "支付宝");
        // String.valueOf because there may be no toast yet, and its text is then null.
        assertTrue(AppHost.runUntil(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())),
                20000));

        payWith(page, "微信支付");
        // WeChat is not installed on the test device, so the page says so in a dialog.
        assertTrue(AppHost.runUntil(() -> AppHost.dialogText().contains("您还没有安装微信"), 20000));

        assertFalse(page.isFinishing());
        assertFalse(paid());
        // Nothing was taken from the 5000 coins.
        assertEquals(5000, balance());
    }

    @Test
    public void alipayReportingSuccessPaysNothingTheServerHasNot() {
        Activity page = orderPage("13900000213", 5000);
        AlipayOutcome.reports(TaskResult.Status.SUCCESS);
        payWith(page, "支付宝");
        // the app asks the server, which has no payment for the order: after polling it tells the user
        assertTrue(AppHost.runUntil(() -> AppHost.dialogText().contains("查询订单状态失败"), 90000));
        assertFalse(page.isFinishing());
        assertFalse(paid());
        assertEquals(5000, balance());
    }
}
