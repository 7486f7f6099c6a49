/*
 * Carries one RechargeOrder parsed from a recharge order detail reply.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.request.BaseResult;

/**
 * 充值订单详情
 */
public class Recharge_order_detailResult extends BaseResult {

	public RechargeOrder rechargeOrder;
}
