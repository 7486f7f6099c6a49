/*
 * A recharge option parsed from a fastjson object. The amount fields keep the raw cent strings,
 * and the getters convert them to yuan through PayOrder.getYuan.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/** 充值模板 */
public class RechargeTemplate implements Serializable {

	public String id;
	/*兑换声币数（分）*/
	public String coins;
	/*实付金额（分）*/
	public String real_amount;
	/*描述*/
	public String desc_info;

	public RechargeTemplate(JSONObject json) {
		if (json.containsKey("id")) {
			this.id = json.getString("id");
		}
		if (json.containsKey("coins")) {
			this.coins = json.getString("coins");
		}
		if (json.containsKey("real_amount")) {
			this.real_amount = json.getString("real_amount");
		}
		if (json.containsKey("desc_info")) {
			this.desc_info = json.getString("desc_info");
		}
	}

	/**
	 * Converted on every call; the coins field itself is never changed.
	 */
	public String getCoins() {
		return PayOrder.getYuan(coins);
	}

	public String getReal_amount() {
		return PayOrder.getYuan(real_amount);
	}
}
