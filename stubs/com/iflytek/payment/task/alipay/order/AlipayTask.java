// Stand-in for the payment task library: an Alipay order-payment task (it only holds the signed order).
package com.iflytek.payment.task.alipay.order;

import com.iflytek.payment.task.Task;

public class AlipayTask extends Task {

    private String orderInfo;

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
