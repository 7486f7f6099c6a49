/*
 * Turns a recharge-recommendation response into a Recharge_recommend_listResult. The shared base
 * fields are filled first; then, when the body is non-blank, the list paging fields, two totals
 * and the recommendation entries are read from the body JSON. Keys missing from the body leave
 * their result fields untouched.
 */
package com.iflytek.uvoice.http.user.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.RechargeRecommend;
import com.iflytek.domain.request.PageParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 解析我的虚拟币充值推荐用户列表
 * 
 *
 */
public class RechargeRecommendListParser extends PageParser {

	@Override
	public BaseResult parse(String json) throws IOException {
		// 初始化结果对象
		Recharge_recommend_listResult result = new Recharge_recommend_listResult();
		// 封装公共属性
		this.parserBaseParam(result, json);

		// A blank body skips all body parsing, so the returned result carries only the base
		// fields.
		if(StringUtils.isNotBlank(result.body)) {
			JSONObject object = JSONObject.parseObject(result.body);
			// 解析公共字段
			this.parseListParam(result, object);

			if(object.containsKey("total_coin_amount")) {result.total_coin_amount = NumberUtils.toNumber(object.getString("total_coin_amount"));}
			if(object.containsKey("total_user_count")) {result.total_user_count = NumberUtils.toNumber(object.getString("total_user_count"));}
			if(object.containsKey("rechargeRecommends")) {
				JSONArray array=object.getJSONArray("rechargeRecommends");
				// getJSONArray gives null when the key holds JSON null, which leaves
				// rechargeRecommends unset; an empty array gives an empty list.
				if(array != null){
					result.rechargeRecommends = new ArrayList<RechargeRecommend>();
					// The raw cast lets the array be iterated as JSONObjects, so a non-object
					// element throws ClassCastException here.
					for(JSONObject e : (Iterable<JSONObject>) (Iterable) array){
						result.rechargeRecommends.add(new RechargeRecommend(e));
					}
				}
			}
		}
		return result;
	}

}
