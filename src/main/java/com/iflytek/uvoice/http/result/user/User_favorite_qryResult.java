/*
 * Response for whether a work is in the user's favorites, with the favorite record itself.
 */
package com.iflytek.uvoice.http.result.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.UserFavorites;
import com.iflytek.domain.request.BaseResult;

public class User_favorite_qryResult extends BaseResult
{
	public UserFavorites favorites;
	
	/**
	 * 是否收藏该作品  true 收藏  
	 */
	public String exists;
	/**
	 * True only when exists is exactly the string "true". "TRUE", any other value or null gives
	 * false.
	 */
	@JSONField(deserialize=false)
	public boolean isStored() {
		return "true".equals(exists);
	}
}
