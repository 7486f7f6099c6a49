/*
 * Carries one PayOrder parsed from an order detail reply.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.request.BaseResult;

/**
 * 订单详情
 */
public class Pay_order_detailResult extends BaseResult {

	public PayOrder payOrder;
}
