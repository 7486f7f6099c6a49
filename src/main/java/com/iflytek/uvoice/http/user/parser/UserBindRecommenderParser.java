/*
 * Reads the two award amounts from a bind-recommender response body into
 * User_bind_recommenderResult once the shared base fields are filled. Each amount is set only when
 * its key is present in a non-blank body.
 */
package com.iflytek.uvoice.http.user.parser;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.user.User_bind_recommenderResult;

import java.io.IOException;

/**
 * 解析用户绑定推荐人信息
 *
 */
public class UserBindRecommenderParser extends ResponseParser {

	@Override
	public BaseResult parse(String json) throws IOException {
		// 初始化结果对象
		User_bind_recommenderResult result=new User_bind_recommenderResult();
		// 封装公共属性
		parserBaseParam(result, json);

		if(StringUtils.isNotBlank(result.body)) {
			JSONObject object = JSONObject.parseObject(result.body);
			// The value is taken as a string and passed to NumberUtils.toNumber, so a JSON number
			// and a quoted number both go through the same conversion.
			if(object.containsKey("recommending_award_amount")) {result.recommending_award_amount = NumberUtils.toNumber(object.getString("recommending_award_amount"));}
			if(object.containsKey("recommended_award_amount")) {result.recommended_award_amount = NumberUtils.toNumber(object.getString("recommended_award_amount"));}
		}
		return result;
	}

}
