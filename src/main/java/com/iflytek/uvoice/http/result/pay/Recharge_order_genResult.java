/*
 * Carries the RechargeOrder created by a recharge order generation request.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.request.BaseResult;

/**
 * 生成充值订单
 */
public class Recharge_order_genResult extends BaseResult {

	public RechargeOrder rechargeOrder;
}
