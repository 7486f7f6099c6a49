package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpParser;
import com.iflytek.domain.http.BaseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.PollingRequest;
import com.iflytek.domain.http.RequestEncoder;
import com.iflytek.domain.http.RequestParams;

public class UserWxLoginRequest extends PollingRequest {

	private String code;

	public UserWxLoginRequest(HttpCallback l, String code) {
		super(l, "user_wx_login");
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
		return new BaseResult();
	}

	@Override
	public HttpParser<? extends HttpResponse2> createParser() {
		return new BaseParser();
	}

}
