/*
 * Builds a User_data_statResult by filling the base fields and then, for a non-blank body,
 * replacing the whole object with one built by the inherited parser from the full response text.
 */
package com.iflytek.uvoice.http.user.parser;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.user.User_data_statResult;

import java.io.IOException;

/**
 * 解析用户数据统计
 *
 */
public class UserDataStatParser extends ResponseParser {

	@Override
	public BaseResult parse(String json) throws IOException {
		// 初始化结果对象
		User_data_statResult result = new User_data_statResult();
		// 封装公共属性
		parserBaseParam(result, json);

		if(StringUtils.isNotBlank(result.body)) {
			try {
				// If either reflection exception is thrown, this assignment never happens, so the
				// base-filled result from above is returned.
				result = (User_data_statResult) parser(json, User_data_statResult.class);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
