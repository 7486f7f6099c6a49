/*
 * Carries the PayOrder parsed from the coin payment confirmation reply.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.request.BaseResult;

/**
 * 声币支付确认
 */
public class Pay_order_coins_confirmResult extends BaseResult {

	public PayOrder payOrder;
}
