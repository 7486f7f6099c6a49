/*
 * Parses a drafts-list response. After the base fields, a non-blank body supplies the total count
 * and one UserDrafts for each element of the userDrafts array.
 */
package com.iflytek.uvoice.http.user.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 解析草稿列表
 * 
 *
 */
public class UserDraftsListParser extends ResponseParser {

	@Override
	public BaseResult parse(String json) throws IOException {
		// 初始化结果对象
		User_drafts_list_qryResult result = new User_drafts_list_qryResult();
		// 封装公共属性
		parserBaseParam(result, json);

		if(StringUtils.isNotBlank(result.body)) {
			JSONObject object = JSONObject.parseObject(result.body);
			// The count is read only when the key exists, so an absent key leaves total_count at
			// the value the new result holds.
			if(object.containsKey("total_count")) {result.total_count = object.getInteger("total_count");}
			if(object.containsKey("userDrafts")) {
				JSONArray array=object.getJSONArray("userDrafts");
				// A userDrafts key holding JSON null leaves userDraftsList unset, while an empty
				// array yields an empty list.
				if(array != null){
					result.userDraftsList = new ArrayList<UserDrafts>();
					// Elements are cast to JSONObject during iteration, so a non-object element
					// throws ClassCastException.
					for(JSONObject e : (Iterable<JSONObject>) (Iterable) array){
						result.userDraftsList.add(new UserDrafts(e));
					}
				}
			}
		}
		return result;
	}

}
