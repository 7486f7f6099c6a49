/*
 * Sends a code under the command user_wx_login and checks only the common result fields.
 * UserWxInfoGetRequest reads its reply as a User_loginResult, but this request uses the generic
 * ResponseParser and a BaseResult, so no user info is parsed from the reply here.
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

public class UserWxLoginRequest extends BaseRequest {

	private String code;

	public UserWxLoginRequest(HttpCallback l, String code) {
		super(l, "user_wx_login");
		this.code = code;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("code", this.code);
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
