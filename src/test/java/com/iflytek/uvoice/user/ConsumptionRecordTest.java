/*
 * Gives a fresh account 21 paid orders and one unpaid order on the server, then opens the
 * consumption records from the Mine tab. The list is scrolled to its end to ask for more pages.
 * Counts come from the list's adapter: the first page of 20 plus the footer makes 21 items, and
 * the second page adds the one remaining order for 22. After that, the XRecyclerView must report
 * no more data and must not grow again.
 */
package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.uvoice.http.request.pay.PayOrderGenRequest;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.DeviceHost;
import host.MineTab;
import host.Requests;
import host.RunApp;

/**
 * Job: the consumption records (paid orders) from the Mine tab, newest first, page by page: a page of 20, the
 * next page when the user scrolls to the end, and no more asked for once the last page has come. An unpaid
 * order is not among them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumptionRecordTest {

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
    public void listsThePaidOrdersPageByPage() {
        DeviceHost.grantPermissions();
        Activity home = RunApp.startToHome();
        Accounts.registerAndLogin("13900000261");
        // Exactly enough coins are granted to pay for the 21 orders, at 200 each.
        ApiServer.grantCoins("13900000261", 21 * 200);
        ApiServer.orderWorks("13900000261", "早安问候", "早上好，今天也要加油。", 21);
        PayOrderSpeaker speaker = new PayOrderSpeaker();
        speaker.speaker_id = "1001";
        speaker.content = "欢迎光临本店，全场八折优惠。";
        // This order is generated but never paid, so it must stay out of the records.
        Requests.call(callback -> new PayOrderGenRequest(callback, "未付订单", "", "sn-1", 1,
                new ArrayList<>(Collections.singletonList(speaker)), 2, -1));
        MineTab.open(home);
        MineTab.tapItem(home, "消费记录");
        Activity records = AppHost.follow(home);
        assertTrue(records instanceof ConsumptionRecordActivity);

        RecyclerView list = (RecyclerView) records.findViewById(R.id.recyclerview);
        // The newest order shows first, so waiting for it waits for the first page.
        assertTrue(AppHost.runUntil(() -> shown(records).contains("早安问候21"), 20000));
        String first = shown(records);
        assertTrue(first, first.contains("消费记录"));
        assertTrue(first, first.contains("2声币"));
        // 20 orders and the list's footer
        assertEquals(21, list.getAdapter().getItemCount());

        // Scrolling to the last position, which is the footer, asks for the next page.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Twenty-one orders and the footer make 22 items.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 22, 20000));
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(AppHost.runUntil(() -> shown(records).contains("早安问候1"), 20000));
        // After a second scroll to the end, two seconds without growth and the no-more flag show
        // that no third page was asked for.
        AppHost.run(2000);
        assertEquals(22, list.getAdapter().getItemCount());
        assertTrue(((XRecyclerView) list).isNoMore());
        // The unpaid order must not appear on either page.
        assertFalse(shown(records), shown(records).contains("未付订单"));
    }
}
