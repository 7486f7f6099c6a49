/*
 * Shows a VIP recharge screen for a price and a generated payment order, both read from the
 * launching intent. The order is read before the base class is created, and createTitleBar turns
 * it into a VipRechargePage. The left navigation action opens the feedback screen.
 */
package com.iflytek.uvoice.user;

import android.content.Intent;
import android.os.Bundle;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.VipPrice;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.user.settings.FeedbackActivity;

public class VipRechargeActivity extends BaseTitleActivity {

    private VipPrice vipPrice;

    private Pay_order_genResult payOrder;

    @Override
    protected int getLayoutId() {
        return 2;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        // With no order result, or one whose inner payOrder is empty, no page is built, for
        // example when launched without the "payorder" extra.
        if (payOrder == null || payOrder.payOrder == null) {
            return null;
        }
        return new VipRechargePage(this, vipPrice, payOrder);
    }

    @Override
    protected void onLeftNavClick() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so both fields are set before the base class's creation logic
        // runs.
        loadIntentExtras();
        super.onCreate(savedInstanceState);
        rightNavLabel.setText(R.string.vip_feedback);
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            vipPrice = (VipPrice) intent.getSerializableExtra("VIPPRICE");
            // Either extra is null when absent; vipPrice is passed on without a check.
            payOrder = (Pay_order_genResult) getIntent().getSerializableExtra("payorder");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
