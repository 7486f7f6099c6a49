/*
 * Holds one invitation reward record read from a fastjson object, linking the inviting user and
 * the invited user by id and phone, with each side's award and the time. The inviting user's award
 * is parsed to an int, while the invited user's award is kept as raw text. Keys that are absent
 * leave null or 0.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

/** 邀请充值记录 */
public class RechargeRecommend implements Serializable {

	public String recommending_user_id;
	public String recommending_user_phone;
	public int recommending_user_award_amount;
	public String recommended_user_id;
	public String recommended_user_phone;
	public String recommended_user_award_amount;
	public long recommended_time;

	public RechargeRecommend(JSONObject json) {
		if (json.containsKey("recommending_user_id")) {
			this.recommending_user_id = json.getString("recommending_user_id");
		}
		if (json.containsKey("recommending_user_phone")) {
			this.recommending_user_phone = json.getString("recommending_user_phone");
		}
		if (json.containsKey("recommending_user_award_amount")) {
			this.recommending_user_award_amount = NumberUtils.parseInt(json.getString("recommending_user_award_amount"));
		}
		if (json.containsKey("recommended_user_id")) {
			this.recommended_user_id = json.getString("recommended_user_id");
		}
		if (json.containsKey("recommended_user_phone")) {
			this.recommended_user_phone = json.getString("recommended_user_phone");
		}
		if (json.containsKey("recommended_user_award_amount")) {
			this.recommended_user_award_amount = json.getString("recommended_user_award_amount");
		}
		// Parsed as a long from its string form; stays 0 when the key is absent.
		if (json.containsKey("recommended_time")) {
			this.recommended_time = NumberUtils.parseLong(json.getString("recommended_time"));
		}
	}
}
