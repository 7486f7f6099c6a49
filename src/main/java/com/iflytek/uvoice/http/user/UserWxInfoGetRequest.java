package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpParser;
import com.iflytek.domain.request.PollingRequest;
import com.iflytek.domain.http.RequestEncoder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.http.user.parser.UserLoginParser;

public class UserWxInfoGetRequest extends PollingRequest {

	private String code;

	public UserWxInfoGetRequest(HttpCallback l, String code) {
		super(l, "user_wx_info_get");
		this.code = code;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("code", this.code);
		return new RequestEncoder().encode(params);
	}

	@Override
	public HttpResponse2 createResponse() {
		return new User_loginResult();
	}

	@Override
	public HttpParser<? extends HttpResponse2> createParser() {
		return new UserLoginParser();
	}

}
