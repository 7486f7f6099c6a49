/*
 * Accumulates recharge orders page by page. size overrides BaseListResult to count this list and
 * treats null as 0.
 */
package com.iflytek.uvoice.http.result.pay;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.result.BaseListResult;

import java.util.ArrayList;

/**
 * 充值订单列表
 */
public class Recharge_order_listResult extends BaseListResult {

	public ArrayList<RechargeOrder> rechargeOrders;

	@Override
	@JSONField(deserialize = false)
	public int size() {
		return rechargeOrders != null ? rechargeOrders.size() : 0;
	}

	@JSONField(deserialize = false)
	public void addList(ArrayList<RechargeOrder> list) {
		// Skips null or empty pages and creates the list lazily, so a list that never received
		// data stays null.
		if (list != null && !list.isEmpty()) {
			if (rechargeOrders == null)
				rechargeOrders = new ArrayList<RechargeOrder>();
			rechargeOrders.addAll(list);
		}
	}
}
