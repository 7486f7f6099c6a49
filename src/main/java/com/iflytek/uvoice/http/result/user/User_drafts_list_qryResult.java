/*
 * Accumulates a user's drafts across pages. addList appends each page, filt drops null entries in
 * place, and hasMore compares the loaded count with total_count. size, addList and hasMore are
 * marked deserialize=false, which keeps fastjson from using them when parsing.
 */
package com.iflytek.uvoice.http.result.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.result.BaseListResult;

import java.util.ArrayList;

/**
 * 获取用户草稿的列表信息
 */
public class User_drafts_list_qryResult extends BaseListResult
{
	
	public ArrayList<UserDrafts> userDraftsList;
	/**
	 * 已加载数量
	 */
	public int mCurIndex;
	
	@Override
	@JSONField(deserialize=false)
	public int size() {
		return userDraftsList != null ?userDraftsList.size() : 0;
	}
	
	@JSONField(deserialize=false)
	public void addList(ArrayList<UserDrafts> list) {
		if(list != null && !list.isEmpty()) {
			if(userDraftsList == null)
				userDraftsList = new ArrayList<>();
			userDraftsList.addAll(list);
		}
	}
	
	/**
	 * 过滤数据 
	 */
	public void filt() {
		// Removes null entries in place. After each removal, i and size both step back so the
		// element that shifted into slot i is checked next. For example, [a, null, null, b]
		// becomes [a, b].
		if(size() > 0) {
			int size = size();
			for (int i = 0; i < size; i++) {
				UserDrafts drafts = userDraftsList.get(i);
				if(drafts == null){
					userDraftsList.remove(i);
					i--;
					size--;
				}
			}
		}
	}
	
	@JSONField(deserialize=false)
	@Override
	public boolean hasMore() {
		return size() < total_count;
	}
	
}
