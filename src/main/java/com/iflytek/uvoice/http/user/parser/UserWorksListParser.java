/*
 * Parses a works-list response. After the base fields, a non-blank body supplies total_count and
 * one UserWorks for each element of userWorksList.
 */
package com.iflytek.uvoice.http.user.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 解析我的作品列表
 */
public class UserWorksListParser extends ResponseParser {

	@Override
	public BaseResult parse(String json) throws IOException {
		// 初始化结果对象
		Qry_user_works_listResult result = new Qry_user_works_listResult();
		// 封装公共属性
		parserBaseParam(result, json);

		if(StringUtils.isNotBlank(result.body)) {
			JSONObject object = JSONObject.parseObject(result.body);
			// total_count is set only when the key is present, so its absence leaves the field as
			// the new result holds it.
			if(object.containsKey("total_count")) {result.total_count = object.getInteger("total_count");}
			if(object.containsKey("userWorksList")) {
				JSONArray array = object.getJSONArray("userWorksList");
				// A userWorksList key holding JSON null leaves the list unset, while an empty
				// array produces an empty list.
				if(array != null){
					result.userWorksList = new ArrayList<UserWorks>();
					// Each element is cast to JSONObject as it is iterated, so a non-object entry
					// throws ClassCastException.
					for(JSONObject e : (Iterable<JSONObject>) (Iterable) array){
						result.userWorksList.add(new UserWorks(e));
					}
				}
			}
		}
		return result;
	}

}
