/*
 * Feeds hand-written JSON replies through PayOrderListParser and PayOrderGenParser and checks the
 * typed result each returns. Numbers sent as strings must come back as ints and longs, paging
 * fields must sit on the result itself, and nested speakers and discounts must be kept. A reply
 * with an error status and no body must still give an empty list result. The tests run under a
 * plain Application, so the app's own application class does not start.
 */
package com.iflytek.uvoice.http.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.result.BaseListResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Feeds server replies, written from the parsers' own keys, through the
 * parsers of the consumption-order list and of a generated pay order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayParsersTest {

    /**
     * Encodes the reply as UTF-8 so the length passed matches the bytes of the Chinese text. The
     * other arguments stay fixed (null first argument, status 200, empty header map), so only the
     * JSON varies between tests.
     */
    private static BaseResult parse(com.iflytek.domain.request.ResponseParser parser, String json) {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        return parser.parseResult(null, 200, data.length, data, new HashMap<String, String>());
    }

    @Test
    public void payOrderListKeepsPagingAndOrders() {
        // Every number arrives as a string. The second order leaves out total_words and pay_time,
        // so parsing must not need them.
        String json = "{\"status\":\"0\",\"message\":\"ok\",\"body\":{"
                + "\"page_number\":\"2\",\"next_page_number\":\"3\",\"previous_page_number\":\"1\","
                + "\"last_page_number\":\"4\",\"page_size\":\"2\",\"total_count\":\"7\","
                + "\"payOrders\":["
                + "{\"id\":\"po1\",\"order_name\":\"早安问候\",\"real_amount\":\"150\",\"pay_type\":\"3\","
                + "\"order_status\":\"1\",\"total_words\":\"42\",\"pay_time\":\"1500000000000\"},"
                + "{\"id\":\"po2\",\"order_name\":\"店铺促销\",\"real_amount\":\"0\",\"pay_type\":\"4\","
                + "\"order_status\":\"0\"}]}}";

        BaseResult parsed = parse(new PayOrderListParser(), json);

        assertTrue(parsed instanceof Pay_order_listResult);
        Pay_order_listResult result = (Pay_order_listResult) parsed;
        assertTrue(result.requestSuccess());
        assertEquals("ok", result.getMessage());
        // body is expected to be null after parsing even though the reply had one. The paging
        // fields are read from the result's own fields instead.
        assertNull(result.body);
        assertEquals(2, result.page_number);
        assertEquals(3, result.next_page_number);
        assertEquals(1, result.previous_page_number);
        assertEquals(4, result.last_page_number);
        assertEquals(2, result.page_size);
        assertEquals(7, result.total_count);
        assertEquals(2, result.size());
        // hasMore is expected true here, where page_number 2 is below last_page_number 4.
        assertTrue(((BaseListResult) result).hasMore());

        PayOrder first = result.payOrders.get(0);
        assertEquals("po1", first.id);
        assertEquals("早安问候", first.order_name);
        // real_amount keeps the raw 150, while getReal_amount returns "1.5"; in this example the
        // value is divided by 100.
        assertEquals(150, first.real_amount);
        assertEquals("1.5", first.getReal_amount());
        // The test expects pay_type "3" to match PAYTYPE_SHENGBI and "4" to match PAYTYPE_FREE.
        assertEquals(PayOrder.PAYTYPE_SHENGBI, first.pay_type);
        assertEquals(PayOrder.ORDERSTATUS_SUCCESS, first.order_status);
        assertEquals(42, first.total_words);
        assertEquals(1500000000000L, first.pay_time);
        assertEquals("po2", result.payOrders.get(1).id);
        assertEquals(PayOrder.PAYTYPE_FREE, result.payOrders.get(1).pay_type);

        // Appending the same two orders again grows the size from 2 to 4, so size counts list
        // entries, duplicates included.
        result.addList(new ArrayList<PayOrder>(result.payOrders));
        assertEquals(4, result.size());
    }

    @Test
    public void payOrderGenKeepsOrderSpeakersAndDiscounts() {
        // real_amount is "0" while source_amount is "300", which lets the free() check below show
        // which amount decides.
        String json = "{\"status\":\"0\",\"message\":\"\",\"body\":{"
                + "\"payOrder\":{\"id\":\"po9\",\"order_name\":\"开业大吉\",\"works_id\":\"w7\","
                + "\"real_amount\":\"0\",\"source_amount\":\"300\",\"total_words\":\"18\"},"
                + "\"payOrderSpeakers\":[{\"speaker_id\":\"sp1\",\"speaker_name\":\"小燕\","
                + "\"speaker_poster\":\"http://img/sp1.png\",\"content\":\"开业大吉\",\"speed\":\"50\","
                + "\"bg_music_id\":\"bg3\",\"order_name\":\"开业大吉\",\"sort\":\"1\",\"total_words\":\"18\"}],"
                + "\"payDiscounts\":[{\"discount\":\"0.8\",\"discount_source\":\"1\",\"pay_amount\":\"240\","
                + "\"desc_info\":\"支付宝8折\"}]}}";

        BaseResult parsed = parse(new PayOrderGenParser(), json);

        assertTrue(parsed instanceof Pay_order_genResult);
        Pay_order_genResult result = (Pay_order_genResult) parsed;
        assertTrue(result.requestSuccess());
        assertNotNull(result.payOrder);
        assertEquals("po9", result.payOrder.id);
        assertEquals("w7", result.payOrder.works_id);
        assertEquals(300, result.payOrder.source_amount);
        // free() is expected true although source_amount is 300, because real_amount is 0.
        assertTrue(result.free());

        assertEquals(1, result.speakersSize());
        PayOrderSpeaker speaker = result.getSpeaker(0);
        assertEquals("sp1", speaker.speaker_id);
        assertEquals("小燕", speaker.speaker_name);
        assertEquals("http://img/sp1.png", speaker.speaker_poster);
        assertEquals("开业大吉", speaker.content);
        // speed and sort stay strings as sent, while total_words becomes the int 18.
        assertEquals("50", speaker.speed);
        assertEquals("bg3", speaker.bg_music_id);
        assertEquals("1", speaker.sort);
        assertEquals(18, speaker.total_words);
        // Asking for index 1 of a one-speaker list must return null rather than throw.
        assertNull(result.getSpeaker(1));

        assertEquals(1, result.discountSize());
        // The only discount has discount_source "1"; getAlipayDiscount is expected to return it
        // and getWxDiscount to find none.
        assertNotNull(result.getAlipayDiscount());
        assertEquals("240", result.getAlipayDiscount().pay_amount);
        assertNull(result.getWxDiscount());
    }

    @Test
    public void failedReplyGivesEmptyResults() {
        // Status 10001 with no body still yields a Pay_order_listResult. It reports failure, keeps
        // the server message, has size 0 and reports no more pages.
        Pay_order_listResult list = (Pay_order_listResult) parse(new PayOrderListParser(),
                "{\"status\":\"10001\",\"message\":\"未登录\"}");
        assertFalse(list.requestSuccess());
        assertEquals("未登录", list.getMessage());
        assertEquals(0, list.size());
        assertFalse(list.hasMore());
    }
}
