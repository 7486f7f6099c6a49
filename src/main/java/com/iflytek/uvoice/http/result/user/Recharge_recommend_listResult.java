/*
 * Pages through recommended users on top of BaseListResult, and adds the reward total and the user
 * count from the reply.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.RechargeRecommend;
import com.iflytek.domain.result.BaseListResult;

import java.util.ArrayList;

/**
 * 我的虚拟币充值推荐用户列表
 */
public class Recharge_recommend_listResult extends BaseListResult
{
	public ArrayList<RechargeRecommend> rechargeRecommends;
	/**
	 * 奖励声币总数（分）
	 */
	public int total_coin_amount;
	/**
	 * 推荐用户总数
	 */
	public int total_user_count;

	@Override
	public int size() {
		return rechargeRecommends != null ? rechargeRecommends.size() : 0;
	}

	public void add(ArrayList<RechargeRecommend> list) {
		if(list != null && !list.isEmpty()) {
			if(rechargeRecommends == null)
				rechargeRecommends = new ArrayList<>();
			rechargeRecommends.addAll(list);
		}
	}

	public String getCoinAmount() {
		// Formats the reward amount through PayOrder.getYuan instead of returning the raw int.
		return PayOrder.getYuan(total_coin_amount);
	}

	@Override
	public boolean hasMore() {
		// total_count comes from BaseListResult, and size counts only the loaded recommendations,
		// so 10 of 25 gives true.
		return size() < total_count;
	}
}
