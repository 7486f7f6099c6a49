/*
 * Accumulates pay orders across pages on top of BaseListResult, overriding size to count this
 * class's list.
 */
package com.iflytek.uvoice.http.result.pay;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.result.BaseListResult;

import java.util.ArrayList;

/**
 * 消费订单列表
 */
public class Pay_order_listResult extends BaseListResult {

	public ArrayList<PayOrder> payOrders;

	@Override
	@JSONField(deserialize = false)
	public int size() {
		return payOrders != null ? payOrders.size() : 0;
	}

	@JSONField(deserialize = false)
	public void addList(ArrayList<PayOrder> list) {
		// Null or empty pages are ignored, and the list is created only when the first non-empty
		// page arrives, so size stays 0 until then.
		if (list != null && !list.isEmpty()) {
			if (payOrders == null)
				payOrders = new ArrayList<PayOrder>();
			payOrders.addAll(list);
		}
	}
}
