package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.request.BaseResult;

/**
 * 用户绑定推荐人
 */
public class User_bind_recommenderResult extends BaseResult {

	/**
	 * 推荐人获得的奖励（分）
	 */
	public int recommending_award_amount;
	/**
	 * 被推荐人获得的奖励（分）
	 */
	public int recommended_award_amount;
}
