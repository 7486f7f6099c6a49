/*
 * Runs PayOrderDetailTask against the API server, which is started once for the class, and records
 * which final callback fires and how many requests the task builds. Each test logs in a fresh user
 * and gets an order id. The id comes from the order list after the server places a paid order, or
 * from a newly generated unpaid order. A task is started with at most 3 polls 200 ms apart. After
 * the first event the test runs 2 s more, so a late second callback or an extra poll would still
 * change the counts checked.
 */
package com.iflytek.uvoice.helper.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.uvoice.http.request.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderListRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.Requests;

/**
 * The polling of an order's status (PayOrderDetailTask on PollingTask) against the server: it stops at the
 * first answer that the order is paid, gives up after its most polls while the order stays unpaid, and stops
 * at a network error; each ends with one call to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PayOrderPollingTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** What the listener heard, in order, and how many requests the task sent. */
    private static final class Heard implements PollingTask.PollingListener {
        /**
         * Only onFailed, onTimeout and onSuccess add entries, since onWait and onProgress do
         * nothing. The list therefore holds just the callbacks that end polling, in the order they
         * came.
         */
        final List<String> events = new ArrayList<>();
        BaseResult last;

        @Override
        public void onFailed(BaseResult result, PollingTask task) {
            events.add("failed");
            last = result;
        }

        @Override
        public void onWait(int retriedTimes, long millis, PollingTask task) {
        }

        @Override
        public void onProgress(int retriedTimes, int maxRetryTimes, PollingTask task) {
        }

        @Override
        public void onTimeout(PollingTask task) {
            events.add("timeout");
        }

        @Override
        public void onSuccess(BaseResult result, PollingTask task) {
            events.add("success");
            last = result;
        }
    }

    private static final class CountingTask extends PayOrderDetailTask {
        int polls;

        @Override
        public BaseRequest createRequest() {
            // Counts each call to createRequest before handing it to PayOrderDetailTask, so polls
            // equals the number of status requests the task built.
            polls++;
            return super.createRequest();
        }
    }

    private static String unpaidOrder() {
        PayOrderSpeaker speaker = new PayOrderSpeaker();
        speaker.speaker_id = "1001";
        speaker.content = "欢迎光临本店，全场八折优惠。";
        // Generates an order with one speaker and pays nothing, so the server keeps it unpaid.
        // Only the returned order's id is used.
        Pay_order_genResult order = Requests.call(callback -> new PayOrderGenRequest(callback, "开业促销", "",
                "sn-1", 1, new ArrayList<>(Collections.singletonList(speaker)), 2, -1));
        return order.payOrder.id;
    }

    private static CountingTask poll(String orderId, Heard heard) {
        CountingTask task = new CountingTask();
        task.orderId = orderId;
        // With 3 polls there are two 200 ms waits, so the unpaid case ends in well under the 20 s
        // the tests allow.
        task.setMaxPolls(3);
        task.setIntervalMillis(200);
        task.start(RuntimeEnvironment.getApplication(), heard);
        return task;
    }

    @Test
    public void stopsAtTheFirstAnswerThatTheOrderIsPaid() {
        Accounts.registerAndLogin("13900000221");
        // The coins let the server place a paid order for this new user, so the first entry of the
        // user's order list is that paid order.
        ApiServer.grantCoins("13900000221", 1000);
        ApiServer.orderWorks("13900000221", "早安问候", "早上好，今天也要加油。", 1);
        Pay_order_listResult paid = Requests.call(callback -> new PayOrderListRequest(callback, 0, 20));
        Heard heard = new Heard();
        CountingTask task = poll(paid.payOrders.get(0).id, heard);
        assertTrue(AppHost.runUntil(() -> !heard.events.isEmpty(), 20000));
        AppHost.run(2000);
        assertEquals(Collections.singletonList("success"), heard.events);
        // The first answer already reports the order paid, so exactly one request is built and
        // onSuccess is the only event.
        assertEquals(1, task.polls);
        assertTrue(((Pay_order_detailResult) heard.last).payOrder.paySuccess());
    }

    @Test
    public void givesUpAfterItsMostPollsWhileTheOrderStaysUnpaid() {
        Accounts.registerAndLogin("13900000222");
        Heard heard = new Heard();
        CountingTask task = poll(unpaidOrder(), heard);
        assertTrue(AppHost.runUntil(() -> !heard.events.isEmpty(), 20000));
        AppHost.run(2000);
        // After all 3 polls find the order unpaid, the task reports onFailed, not onTimeout. It
        // passes the last detail result, whose order is still unpaid.
        assertEquals(Collections.singletonList("failed"), heard.events);
        assertEquals(3, task.polls);
        assertNotNull(heard.last);
        assertFalse(((Pay_order_detailResult) heard.last).payOrder.paySuccess());
    }

    @Test
    public void stopsAtANetworkError() {
        Accounts.registerAndLogin("13900000223");
        String orderId = unpaidOrder();
        // The server is stopped after the order exists, so the first poll meets a network error.
        // The test checks one event of any kind and a single poll.
        ApiServer.stop();
        try {
            Heard heard = new Heard();
            CountingTask task = poll(orderId, heard);
            assertTrue(AppHost.runUntil(() -> !heard.events.isEmpty(), 30000));
            AppHost.run(2000);
            assertEquals(1, heard.events.size());
            assertEquals(1, task.polls);
        } finally {
            // The server is restarted in finally even when an assertion fails, so the class-level
            // stop still finds a running server.
            ApiServer.start();
        }
    }
}
