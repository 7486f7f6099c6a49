/*
 * Removes several works from the favorites under the command user_favorites_remove. The id list is
 * passed to ParamBuilder under the key works_ids with no other fields, and a generic BaseResult
 * carries the reply.
 */
package com.iflytek.uvoice.http.user;

import java.util.ArrayList;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;

/**
 * 移除收藏
 * 
 */
public class UserFavoritesRemoveRequest extends BaseRequest {

	// 作品ID列表
	private ArrayList<String> worksIds;

	public UserFavoritesRemoveRequest(HttpCallback l, ArrayList<String> works_ids) {
		super(l, "user_favorites_remove");
		// The list is stored by reference, so changes the caller makes before createBody runs are
		// what gets sent.
		this.worksIds = works_ids;
	}

	@Override
	public String createBody() {
		return new ParamBuilder().toJsonBody(null, worksIds, "works_ids");
	}

	@Override
	public HttpResponse2 createResult() {
		return new BaseResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new ResponseParser();
	}
}
