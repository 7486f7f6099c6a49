/*
 * Holds the coin balance in total, which getCoins returns unchanged.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.request.BaseResult;

/**
 * 用户声币余额
 */
public class Recharge_order_total_coinsResult extends BaseResult {

	public int total;

	public int getCoins() {
		return total;
	}
}
