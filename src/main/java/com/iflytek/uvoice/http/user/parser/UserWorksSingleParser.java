/*
 * Parses a single-work detail response. After the base fields, a non-blank body supplies the work
 * itself, a percent value and a remaining time, each only when its key is present.
 */
package com.iflytek.uvoice.http.user.parser;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

import java.io.IOException;

/**
 * 解析我的作品详情
 *
 */
public class UserWorksSingleParser extends ResponseParser {

	@Override
	public BaseResult parse(String json) throws IOException {
		// 初始化结果对象
		User_works_qry_singleResult result = new User_works_qry_singleResult();
		// 封装公共属性
		parserBaseParam(result, json);

		if(StringUtils.isNotBlank(result.body)) {
			JSONObject object = JSONObject.parseObject(result.body);
			// The user_works value goes to the UserWorks constructor without a null check.
			if(object.containsKey("user_works")) {result.user_works = new UserWorks(object.getJSONObject("user_works"));}
			if(object.containsKey("percent")) {result.percent = NumberUtils.toNumber(object.getString("percent"));}
			// Integer.parseInt accepts only an integer string, so a value like "12.5" or a null
			// value throws an unchecked NumberFormatException to the caller.
			if(object.containsKey("remaining_time")) {result.remaining_time = Integer.parseInt(object.getString("remaining_time"));}
		}
		return result;
	}

}
