package com.iflytek.uvoice.create.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.uvoice.create.AdvancedSetupActivity;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.EditNameDialog;
import com.iflytek.uvoice.http.request.pay.PayOrderListRequest;
import com.iflytek.uvoice.http.request.pay.RechargeOrderTotalCoinsRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;
import com.iflytek.uvoice.user.MyWorksActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.DeviceHost;
import host.Requests;
import host.RunApp;
import host.Views;

/**
 * Job: a logged-in user with coins makes an audio work on the create screen, saves it, orders it and pays with
 * coins; the order is paid from the balance and the work appears in My works, where its synthesis is followed
 * until it is done.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderWorkTest {

    /**
     * Used both to register and to grant the coins, so the grant reaches the logged-in user.
     */
    private static final String PHONE = "13900000201";

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** The next activity of the given class that the activity started (others it started are passed over). */
    static Activity followTo(Activity from, Class<? extends Activity> type) {
        Intent next;
        // Takes started intents in order. Those of other classes are consumed and lost, so call
        // this only once the wanted activity has been started.
        while ((next = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            // An intent without a component never matches.
            if (type.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                return AppHost.launch(next);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    static boolean started(Activity from, Class<? extends Activity> type) {
        // Peeks without consuming, so a later followTo still finds the intent.
        Intent next = Shadows.shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null
                && type.getName().equals(next.getComponent().getClassName());
    }

    static String shown(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView()).toString();
    }

    @Test
    public void orderAWorkAndPayWithCoins() {
        DeviceHost.grantPermissions();
        DeviceHost.mountStorage();
        Accounts.registerAndLogin(PHONE);
        ApiServer.grantCoins(PHONE, 5000);
        // the app, started logged in, asks for the balance
        Activity home = RunApp.startToHome();

        // make a work from the first sample on the home screen
        Views.first(home.getWindow().getDecorView(), R.id.iv_make).performClick();
        Activity create = followTo(home, CreateWorkActivity.class);
        AppHost.run(1000);
        ((EditText) create.findViewById(R.id.edittext)).setText("欢迎光临本店，全场八折优惠。");
        create.findViewById(R.id.rl_right_tv).performClick();
        assertTrue(AppHost.runUntil(() -> started(create, AdvancedSetupActivity.class), 30000));
        Activity setup = followTo(create, AdvancedSetupActivity.class);
        AppHost.run(1000);

        // save it under a name: it is saved, synthesised and ordered, then the order page opens
        setup.findViewById(R.id.tv_save).performClick();
        AppHost.run(500);
        Dialog name = ShadowDialog.getLatestDialog();
        assertTrue(name instanceof EditNameDialog);
        ((EditText) name.findViewById(R.id.name_edit)).setText("开业促销");
        name.findViewById(R.id.dlg_ok).performClick();
        assertTrue(AppHost.runUntil(() -> started(setup, PayOrderActivity.class), 30000));
        Activity pay = followTo(setup, PayOrderActivity.class);
        AppHost.run(1000);
        String order = shown(pay);
        assertTrue(order, order.contains("支付订单"));
        // 2 coins on the page are 200 in the balance's units, so the grant of 5000 drops to 4800
        // below.
        assertTrue(order, order.contains("2声币"));
        assertTrue(order, order.contains("小燕"));
        // "欢迎光临本店，全场八折优惠。" is 14 characters with its punctuation, so punctuation is counted.
        assertTrue(order, order.contains("朗读14字"));

        // pay with coins (the platform selected at first)
        pay.findViewById(R.id.pay_confirmbtn).performClick();
        // The page finishes only once the payment is done.
        assertTrue(AppHost.runUntil(pay::isFinishing, 30000));

        // The balance and the order are read from the server, not from the page.
        Recharge_order_total_coinsResult balance = Requests.call(RechargeOrderTotalCoinsRequest::new);
        assertEquals(5000 - 200, balance.total);
        Pay_order_listResult paid = Requests.call(callback -> new PayOrderListRequest(callback, 0, 20));
        assertEquals(1, paid.size());
        PayOrder paidOrder = paid.payOrders.get(0);
        assertEquals("开业促销", paidOrder.order_name);
        assertEquals(PayOrder.PAYTYPE_SHENGBI, paidOrder.pay_type);
        assertEquals(200, paidOrder.real_amount);

        // My works opens with the work; it can be exported once the server has finished it (the app polls)
        Activity works = followTo(pay, MyWorksActivity.class);
        View screen = works.getWindow().getDecorView();
        assertTrue(AppHost.runUntil(() -> Views.withText(screen, "开业促销") != null, 20000));
        // rl_output appears only when the server has finished the synthesis, which the app learns
        // by polling; the screen's text is shown if it never does.
        assertTrue(shown(works), AppHost.runUntil(() -> Views.first(screen, R.id.rl_output) != null, 20000));
        // A finished work is no longer marked as waiting for export.
        assertFalse(shown(works), shown(works).contains("待导出"));
    }
}
