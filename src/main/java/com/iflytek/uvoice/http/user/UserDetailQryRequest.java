/*
 * Fetches user details under the command user_detail_qry; this request supplies no parameters of
 * its own, and UserDetailParser reads the reply into a User_detail_qryResult.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;
import com.iflytek.uvoice.http.user.parser.UserDetailParser;

/**
 * 获取用户详细信息
 * 
 */
public class UserDetailQryRequest extends BaseRequest {

	public UserDetailQryRequest(HttpCallback l) {
		super(l, "user_detail_qry");
	}
	@Override
	public String createBody() {
		// The cast gives null the RequestParams type, so the one-argument toJsonBody overload is
		// chosen with no request-specific parameters.
		return new ParamBuilder().toJsonBody((RequestParams) null);
	}

	@Override
	public HttpResponse2 createResult() {
		return new User_detail_qryResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new UserDetailParser();
	}

}
