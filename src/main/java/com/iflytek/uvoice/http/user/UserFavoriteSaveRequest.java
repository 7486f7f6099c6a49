/*
 * Adds one work to the favorites under the command user_favorite_save. Only works_id is sent, and
 * the reply goes through the generic ResponseParser into a BaseResult, so callers get only the
 * common result fields rather than a dedicated favorite result type.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;

/**
 * 收藏作品
 * 
 */
public class UserFavoriteSaveRequest extends BaseRequest {

	// 作品ID
	private String worksId;

	public UserFavoriteSaveRequest(HttpCallback l, String works_id) {
		super(l, "user_favorite_save");
		this.worksId = works_id;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("works_id", this.worksId);
		return new ParamBuilder().toJsonBody(params);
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
