/*
 * Sends a code under the command user_wx_info_get and reads the answer with the same parser and
 * result type as phone login, so the reply is read as a User_loginResult. UserWxInfoTask issues
 * this request and waits until that result carries user info.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.http.user.parser.UserLoginParser;

public class UserWxInfoGetRequest extends BaseRequest {

	private String code;

	public UserWxInfoGetRequest(HttpCallback l, String code) {
		super(l, "user_wx_info_get");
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
		return new User_loginResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new UserLoginParser();
	}

}
