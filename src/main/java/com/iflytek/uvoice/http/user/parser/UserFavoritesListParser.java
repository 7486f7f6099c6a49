/*
 * Parses a favorites-list response into User_favorites_qry_listResult. After the base fields, a
 * non-blank body supplies the total count and one UserFavorites for each element of favoritesList.
 */
package com.iflytek.uvoice.http.user.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserFavorites;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.user.User_favorites_qry_listResult;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 解析收藏列表
 *
 */
public class UserFavoritesListParser extends ResponseParser {

	@Override
	public BaseResult parse(String json) throws IOException {
		// 初始化结果对象
		User_favorites_qry_listResult result = new User_favorites_qry_listResult();
		// 封装公共属性
		parserBaseParam(result, json);

		if(StringUtils.isNotBlank(result.body)) {
			JSONObject object = JSONObject.parseObject(result.body);
			// Read only when present, so a response without total_count leaves the field
			// unchanged.
			if(object.containsKey("total_count")) {result.total_count = object.getInteger("total_count");}
			if(object.containsKey("favoritesList")) {
				JSONArray array=object.getJSONArray("favoritesList");
				// A null array leaves favoritesList unset, while an empty array gives an empty
				// list, so callers can tell the two apart.
				if(array != null){
					result.favoritesList=new ArrayList<UserFavorites>();
					// The double cast lets each element be used as a JSONObject, and an element of
					// another type throws ClassCastException here.
					for(JSONObject e : (Iterable<JSONObject>) (Iterable) array){
						result.favoritesList.add(new UserFavorites(e));
					}
				}
			}
		}
		return result;
	}

}
