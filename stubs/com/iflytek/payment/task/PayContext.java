// Stand-in for the payment task library: what a payment task runs in.
package com.iflytek.payment.task;

import android.app.Activity;

public class PayContext {

    private final Activity activity;

    public PayContext(Activity activity) {
        this.activity = activity;
    }
}
