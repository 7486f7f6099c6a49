/*
 * Extracts the user info from a login response into User_loginResult, after the shared base fields
 * are filled, when the body is non-blank and contains userInfo.
 */
package com.iflytek.uvoice.http.user.parser;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.user.User_loginResult;

import java.io.IOException;

/**
 * 解析用户登录信息
 * 
 *
 */
public class UserLoginParser extends ResponseParser {

	@Override
	public BaseResult parse(String json) throws IOException {
		// 初始化结果对象
		User_loginResult result = new User_loginResult();
		// 封装公共属性
		parserBaseParam(result, json);

		if(StringUtils.isNotBlank(result.body)) {
			JSONObject object = JSONObject.parseObject(result.body);
			// No null check is made: whatever getJSONObject returns, including null for a JSON
			// null value, goes straight to the UserInfo constructor.
			if(object.containsKey("userInfo")) {result.userInfo = new UserInfo(object.getJSONObject("userInfo"));}
		}
		return result;
	}

}
