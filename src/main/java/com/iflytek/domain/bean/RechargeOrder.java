/*
 * Holds one coin recharge order read from a fastjson object. The source, real and pay amounts are
 * kept as raw strings, while coins and the status fields are parsed to ints. Display values come
 * from PayOrder.getYuan. Success is judged from recharge_status, but expiry is judged from the
 * separate status_at field.
 */
package com.iflytek.domain.bean;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

/** 充值订单实体 */
public class RechargeOrder implements Serializable {

	public String id;
	/*充值订单号*/
	public String recharge_no;
	/*用户标识*/
	public String user_id;
	/*支付类型，见PAYTYPE_XXX*/
	public int pay_type;
	/*原价（分）*/
	public String source_amount;
	/*实付金额（分）*/
	public String real_amount;
	/*金额（分）*/
	public String pay_amount;
	/*兑换声币数（分）*/
	public int coins;
	/*剩余声币数（分）*/
	public String surplus_coins;
	/*充值状态  0-下单；1-成功; 2-取消; 3-锁定*/
	public int recharge_status;
	/*第三方平台订单*/
	public String sn;
	/*来源*/
	public String source_type;
	/*三方支付流水号*/
	public String pay_no;
	/*订单支付时间*/
	public long pay_time;
	/*创建时间*/
	public long create_at;
	/*订单过期时间*/
	public long expiration_time;
	/*订单当前状态*/
	public int status_at;

	/**
	 * Recharge pay types share 1 and 2 with PayOrder, but 3 here means a task reward rather than a
	 * coin payment, so codes from the two classes must not be mixed.
	 */
	public static final int PAYTYPE_ALIPAY = 1;
	public static final int PAYTYPE_WXPAY = 2;
	public static final int PAYTYPE_TASK = 3; //任务赠送
	public static final int PAYTYPE_PRESENT = 4; //赠送
	public static final int PAYTYPE_INVITEFRIENDS = 5; //邀请好友奖励
	public static final int PAYTYPE_FDSRECOMMEND = 6; //好友推荐奖励

	/**
	 * Same numbers as PayOrder's order statuses; only RECHARGESTATUS_SUCCESS is tested in this
	 * class.
	 */
	public static final int RECHARGESTATUS_ORDER = 0;
	public static final int RECHARGESTATUS_SUCCESS = 1;
	public static final int RECHARGESTATUS_CANCEL = 2;
	public static final int RECHARGESTATUS_LOCK = 3;

	/**
	 * Like PayOrder, each key is copied only when present. The amount strings are stored unparsed,
	 * so any format check waits until getPayAmount.
	 */
	public RechargeOrder(JSONObject json) {
		if (json.containsKey("id")) {
			this.id = json.getString("id");
		}
		if (json.containsKey("recharge_no")) {
			this.recharge_no = json.getString("recharge_no");
		}
		if (json.containsKey("user_id")) {
			this.user_id = json.getString("user_id");
		}
		if (json.containsKey("pay_type")) {
			this.pay_type = NumberUtils.parseInt(json.getString("pay_type"));
		}
		if (json.containsKey("source_amount")) {
			this.source_amount = json.getString("source_amount");
		}
		if (json.containsKey("real_amount")) {
			this.real_amount = json.getString("real_amount");
		}
		if (json.containsKey("pay_amount")) {
			this.pay_amount = json.getString("pay_amount");
		}
		if (json.containsKey("coins")) {
			this.coins = NumberUtils.parseInt(json.getString("coins"));
		}
		if (json.containsKey("surplus_coins")) {
			this.surplus_coins = json.getString("surplus_coins");
		}
		if (json.containsKey("recharge_status")) {
			this.recharge_status = NumberUtils.parseInt(json.getString("recharge_status"));
		}
		if (json.containsKey("sn")) {
			this.sn = json.getString("sn");
		}
		if (json.containsKey("source_type")) {
			this.source_type = json.getString("source_type");
		}
		if (json.containsKey("pay_no")) {
			this.pay_no = json.getString("pay_no");
		}
		if (json.containsKey("pay_time")) {
			this.pay_time = NumberUtils.parseLong(json.getString("pay_time"));
		}
		if (json.containsKey("create_at")) {
			this.create_at = NumberUtils.parseLong(json.getString("create_at"));
		}
		if (json.containsKey("expiration_time")) {
			this.expiration_time = NumberUtils.parseLong(json.getString("expiration_time"));
		}
		if (json.containsKey("expiration_time")) {
			this.expiration_time = NumberUtils.parseLong(json.getString("expiration_time"));
		}
		if (json.containsKey("status_at")) {
			// status_at is read with getInteger rather than parsed from its string form.
			this.status_at = json.getInteger("status_at");
		}
	}

	/**
	 * Formats coins like a fen amount, so 250 becomes "2.5".
	 */
	public String getCoins() {
		return PayOrder.getYuan(coins);
	}

	/**
	 * Goes through the string overload of getYuan, so a missing pay_amount returns null instead of
	 * "0".
	 */
	public String getPayAmount() {
		return PayOrder.getYuan(pay_amount);
	}

	/**
	 * Only status 1 gets the success text. Placed (0), cancelled (2) and locked (3) orders all get
	 * the failure text.
	 */
	public String getRechargeStatus() {
		String status = null;
		switch (recharge_status) {
			case RECHARGESTATUS_SUCCESS: {
				status = "充值成功";
			}
			break;
			default: {
				status = "充值失败";
			}
			break;
		}

		return status;
	}

	/**
	 * Expired means status_at equals 3. Each call writes a debug log tagged with the class's
	 * simple name.
	 */
	public boolean isExpired() {
		Log.d(getClass().getSimpleName(), "isExpired: " + status_at);
		return status_at == 3;
	}

	public boolean paySuccess() {
		return RechargeOrder.RECHARGESTATUS_SUCCESS == recharge_status;
	}
}
