// Stand-in for the payment task library: the context of an Alipay task.
package com.iflytek.payment.task.alipay;

import android.app.Activity;

import com.iflytek.payment.task.PayContext;

public class AlipayPayContext extends PayContext {

    public AlipayPayContext(Activity activity) {
        super(activity);
    }
}
