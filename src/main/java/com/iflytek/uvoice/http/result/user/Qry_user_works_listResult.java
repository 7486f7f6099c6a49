/*
 * Accumulates a user's works across pages. addList appends each page, and hasMore compares the
 * accumulated count with total_count from the base class.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.common.util.log.AppLogger;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.result.BaseListResult;

import java.util.ArrayList;

/**
 *  获取用户作品列表
 */
public class Qry_user_works_listResult extends BaseListResult
{
	public ArrayList<UserWorks> userWorksList;
	
	public int mCurIndex;
	
	@Override
	public int size() {
		return userWorksList != null ?userWorksList.size() : 0;
	}
	
	
	
	/**
	 * Null or empty pages are ignored. The list is created the first time a non-empty page
	 * arrives.
	 */
	public void addList(ArrayList<UserWorks> list) {
		if(list != null && !list.isEmpty()) {
			if(userWorksList == null)
				userWorksList = new ArrayList<>();
			userWorksList.addAll(list);
		}
	}
	
	@Override
	public boolean hasMore() {
		AppLogger.debug("jdoe7", "size" + size() + "total_count" + total_count);
		// For example, 20 loaded with total_count 45 gives true. Once 45 or more are loaded it
		// gives false.
		return size() < total_count;
	}
	
}
