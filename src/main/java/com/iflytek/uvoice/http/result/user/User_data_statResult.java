/*
 * Counts of a user's drafts, works and favorites as returned by the server.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.request.BaseResult;

public class User_data_statResult extends BaseResult {
	
	/**
	 * 草稿个数
	 */
	public int drafts_count;
	/**
	 * 作品个数
	 */
	public int works_count;
	/**
	 * 收藏个数
	 */
	public int fav_count;
	
	
}
