package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.request.BaseResult;

/**
 * 保存草稿
 */
public class User_drafts_saveResult extends BaseResult
{
	/**
	 * 草稿编号
	 */
	public String drafts_id;
}
