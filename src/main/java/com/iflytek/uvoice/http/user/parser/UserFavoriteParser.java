/*
 * Reads a favorite-status response. After the base fields, the exists value is copied as a string,
 * and a non-null favorites object becomes a UserFavorites.
 */
package com.iflytek.uvoice.http.user.parser;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserFavorites;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.user.User_favorite_qryResult;

import java.io.IOException;

/**
 * 解析查询收藏状态
 *
 */
public class UserFavoriteParser extends ResponseParser {

	@Override
	public BaseResult parse(String json) throws IOException {
		// 初始化结果对象
		User_favorite_qryResult result = new User_favorite_qryResult();
		// 封装公共属性
		parserBaseParam(result, json);

		if(StringUtils.isNotBlank(result.body)) {
			JSONObject object = JSONObject.parseObject(result .body);
			// exists keeps the raw string form of the value and is not converted to a boolean.
			if(object.containsKey("exists")) {result.exists = object.getString("exists");}
			if(object.containsKey("favorites")) {
				JSONObject jsonObject = object.getJSONObject("favorites");
				// A favorites key holding JSON null leaves result.favorites unset instead of
				// building an empty UserFavorites.
				if(jsonObject != null){
					result.favorites = new UserFavorites(jsonObject);
				}

			}
		}
		return result;
	}

}
